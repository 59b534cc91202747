/*
 * Provides one shared HTTP client for ad requests, built on Retrofit and OkHttp. getInstance keeps
 * a static instance and replaces it when asked for a different base URL. The constructor prepares
 * a Retrofit builder whose OkHttp client checks certificates with the platform trust store through
 * a logging wrapper, uses the platform hostname check, 3-second connect and read timeouts and no
 * redirect following, and runs the user-agent and gzip interceptor and an event listener factory.
 * Each request method points the shared builder at the target URL's scheme and host, creates an
 * ApiService and sends a GET or POST, either blocking or through a callback. Errors while building
 * or sending are logged and go no further.
 */
package pelvarix;

import android.net.Uri;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public final class RetrofitClient {
    /**
     * Static and written by the constructor; getInstance compares it with the requested URL to
     * decide whether to rebuild.
     */
    public static String baseUrl;
    public static RetrofitClient instance = null;

    public Retrofit.Builder retrofitBuilder;
    /**
     * Defers every check to the platform's default verifier, fetched on each call.
     */
    public HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };


    public interface ApiService{
        @GET
        Call<ResponseBody> get(@Url String encodedOrRelativeOrAbsoluteUrl);
        @POST
        Call<ResponseBody> post(@Url String encodedOrRelativeOrAbsoluteUrl, @Body RequestBody body);
    }

    public static RetrofitClient getInstance(String BASE_URL) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        LogUtil.debug("RetrofitClient", "instance is null ? " + (instance == null));
        // Rebuilds on the first call or when the URL changes: asking for A, then B, then A creates
        // three instances, while asking for A twice reuses the first.
        if (instance == null || (baseUrl != null && !baseUrl.equals(BASE_URL))) {
            LogUtil.debug("RetrofitClient", "create a new instance");

            instance = new RetrofitClient(BASE_URL);
        }
        return instance;
    }

    public RetrofitClient(String BASE_URL) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        baseUrl = BASE_URL;

        // setup Retrofit Builder
        retrofitBuilder = new Retrofit.Builder();

        // The interceptor writes whatever string it is given here into the user-agent header of
        // every request.
        UserAgentGzipInterceptor userAgentGzipInterceptor = new UserAgentGzipInterceptor(BASE_URL);

        HttpEventListenerFactory listenerFactory = new HttpEventListenerFactory();

        // With redirects off, a 3xx response comes back to the caller as it is instead of being
        // followed.
        retrofitBuilder.client(createHttpClient(userAgentGzipInterceptor, false, listenerFactory));
    }

    public final OkHttpClient createHttpClient(Interceptor interceptor, boolean isFollowRedirect, EventListener.Factory okHttpEventListenerFactory) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        LogUtil.verbose("RetrofitClient", "getDefaultClient(isFollowRedirect:" + isFollowRedirect + ") invoked!!");
        TrustManagerFactory defaultTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore loads the platform's default trust anchors.
        defaultTrustManagerFactory.init((KeyStore) null);
        TrustManager[] systemTrustManagers = wrapTrustManagers(defaultTrustManagerFactory.getTrustManagers());

        // Make sure there is exactly one X509 trust manager
        if (systemTrustManagers.length != 1 || !(systemTrustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(systemTrustManagers));
        }
        // The wrapper is handed to OkHttp together with the socket factory built from it, so both
        // agree on the same trust manager.
        X509TrustManager systemTrustManager = (X509TrustManager) systemTrustManagers[0];

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null random source takes the
        // default.
        sslContext.init(null, systemTrustManagers, null);
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

        return new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .followRedirects(isFollowRedirect)
                .sslSocketFactory(sslSocketFactory, systemTrustManager)
                .eventListenerFactory(okHttpEventListenerFactory)
                .connectTimeout(3000L, TimeUnit.MILLISECONDS)
                .hostnameVerifier(hostnameVerifier)
                .readTimeout(3000L, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Uses only the first manager and casts it, so a non-X509 first element throws
     * ClassCastException. The result always holds exactly one manager, which logs a failed check
     * and rethrows it, so trust decisions are the same as the platform's.
     */
    public final TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        try {
                            defaultTrustManager.checkClientTrusted(chain, authType);
                        } catch (CertificateException e) {
                            LogUtil.error("checkClientTrusted", e.toString());
                            throw e;
                        }
                    }
                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        try {
                            defaultTrustManager.checkServerTrusted(chain, authType);
                        } catch (CertificateException e) {
                            LogUtil.error("checkServerTrusted", e.toString());
                            throw e;
                        }
                    }
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return defaultTrustManager.getAcceptedIssuers();
                    }
                }
        };
    }

    /**
     * Keeps only scheme and host, dropping any port, path and query; a null URL gives "", which
     * the builder then rejects, and that rejection lands in the callers' catch.
     */
    public final String toBaseUrl(String url) {
        if (url == null) {
            return "";
        }
        Uri uri  = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost();
    }

    /**
     * Executes a synchronous GET request.
     * @param url URL from which to execute get request
     * @return the Response<ResponseBody>, or null on failure
     */
    public Response<ResponseBody> getResponse(String url){
        // The builder is shared, so each call overwrites its base URL before building.
        if (retrofitBuilder != null ){
            Retrofit retrofit = null;
            try {
                // Build a Retrofit instance for the url's scheme and host
                retrofit = retrofitBuilder
                        .baseUrl(toBaseUrl(url))
                        .build();
                ApiService service = retrofit.create(ApiService.class);
                // Blocks the calling thread for up to the connect and read timeouts, so on Android
                // it cannot run on the main thread.
                return service.get(url).execute();
            } catch (Exception e) {
                // Any exception, including network I/O errors, gives null; HTTP error statuses
                // still come back as a Response.
                LogUtil.debug("RetrofitClient", "Response<ResponseBody> getResponse(String url) fail");
            }
        }

        return null;
    }

    public void getAsync(String url, Callback<ResponseBody> callback) {
        if (retrofitBuilder != null ){
            Retrofit retrofit = null;
            try {
                // Build a Retrofit instance for the url's scheme and host
                retrofit = retrofitBuilder
                        .baseUrl(toBaseUrl(url))
                        .build();
                // Creates the service
                ApiService service = retrofit.create(ApiService.class);
                Call<ResponseBody> call = service.get(url);
                // OkHttp runs the call on its dispatcher threads and reports network errors to the
                // callback; an exception thrown before this point is only logged and the callback
                // is never invoked.
                call.enqueue(callback);
            } catch (Exception e) {
                LogUtil.debug("RetrofitClient", "getResponse(String url, Callback<ResponseBody> callback) fail");
            }
        }

    }

    public void postAsync(String url, String body, Callback<ResponseBody> callback) {
        if (retrofitBuilder != null ){
            Retrofit retrofit = null;
            try {
                // With no charset in the media type, the string is encoded as UTF-8.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
                // Build a Retrofit instance for the url's scheme and host
                retrofit = retrofitBuilder
                        .baseUrl(toBaseUrl(url))
                        .build();
                // Creates the service
                ApiService service = retrofit.create(ApiService.class);
                // The body carries no Content-Encoding header, so the interceptor gzips it on the
                // way out.
                Call<ResponseBody> call = service.post(url, requestBody);
                call.enqueue(callback);
            } catch (Exception e) {
                LogUtil.debug("RetrofitClient", "getResponse(String url, String body, Callback<ResponseBody> callback)");
            }
        }
    }
}
