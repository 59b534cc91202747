/*
 * Rewrites each outgoing request before passing it down the OkHttp chain. The user-agent header
 * always takes the stored string; a request that has a body and no Content-Encoding header also
 * gets a wrapped body that is gzip-compressed as it streams, plus a matching header. Other
 * requests pass through after only the header change.
 */
package pelvarix;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Replaces the user-agent header and gzip-compresses request bodies that are not encoded yet.
 */
public final class UserAgentGzipInterceptor implements Interceptor {
    public String userAgent;
    public UserAgentGzipInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    public final RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override public MediaType contentType() {
                return body.contentType();
            }
            @Override public long contentLength() {
                return -1; // We don't know the compressed length in advance!
            }
            @Override public void writeTo(BufferedSink sink) throws IOException {
                // Closing the gzip sink writes the gzip trailer; leaving it open would send a
                // truncated stream.
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }
        };
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Removing before adding leaves exactly one user-agent value, whatever the caller had set.
        Request userAgentRequest = originalRequest.newBuilder()
                .removeHeader("user-agent")
                .addHeader("user-agent", userAgent)
                .build();

        // Bodyless requests and bodies that already declare an encoding pass through uncompressed,
        // so nothing is compressed twice.
        if (userAgentRequest.body() == null || userAgentRequest.header("Content-Encoding") != null) {
            return chain.proceed(userAgentRequest);
        }

        Request compressedRequest = userAgentRequest.newBuilder()
                .addHeader("Content-Encoding", "gzip")
                .method(userAgentRequest.method(), gzipBody(userAgentRequest.body()))
                .build();
        return chain.proceed(compressedRequest);
    }
}
