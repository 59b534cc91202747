/*
 * Downloads an image through the base task's fetch and reports the outcome to a listener.
 * downloadImage supplies the response stream. onPostExecute maps the result: success with both
 * source and url set calls onImageDownloaded, success with either one unset calls onNoImage, and
 * failure calls onDownloadFailed. The setters must run before completion for a download to be
 * reported as an image.
 */
package pelvarix;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import okhttp3.ResponseBody;

public class ImageDownloadTask extends BaseDownloadTask {
    public final ImageDownloadListener listener;

    public ImageSource source;
    public String url;

    public ImageDownloadTask(Context context, ImageDownloadListener listener, HttpRequestInfo reqInfo) {
        super(context, reqInfo);

        this.listener = listener;
    }

    public void setSource(ImageSource source) {
        this.source = source;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // A null Boolean would throw NullPointerException on unboxing.
        if (result) {
            if (listener != null) {
                if (source != null && url != null) {
                    listener.onImageDownloaded(url, source);
                } else {
                    listener.onNoImage();
                }
            }
        } else {
            if (listener != null) {
                listener.onDownloadFailed();
            }
        }
    }

    @Override
    public InputStream downloadImage(Object... param)
            throws IOException, NoSuchAlgorithmException, KeyStoreException,
            KeyManagementException {
        // The first parameter must be a String URL; any extra parameters are ignored.
        String imageUrl = (String) param[0];
        ResponseBody body = fetch(imageUrl);
        if (body == null) {
            throw new IOException("Obtained null response from image url: "
                    + imageUrl);
        }
        // The stream is returned unread, so the response body stays open until whoever consumes
        // the stream closes it.
        return body.byteStream();
    }

    public interface ImageDownloadListener {

        void onImageDownloaded(String url, ImageSource source);

        void onNoImage();

        void onDownloadFailed();
    }

    public enum ImageSource {
        ONLINE,
        LOCAL;
    }
}
