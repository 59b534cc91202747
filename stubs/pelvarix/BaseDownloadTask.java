// Stand-in for the pelvarix ad SDK's download task base: downloads nothing.
package pelvarix;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import okhttp3.ResponseBody;

public abstract class BaseDownloadTask {
    public BaseDownloadTask(Context context, HttpRequestInfo info) {
    }

    public ResponseBody fetch(String url) {
        return null;
    }

    public void onPostExecute(Boolean result) {
    }

    public abstract InputStream downloadImage(Object... param)
            throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException;
}
