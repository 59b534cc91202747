/*
 * Process-wide holder of two Volley request queues and an image loader, reached through
 * getInstance. The plain queue uses a default HurlStack; the secure queue's stack gives each HTTPS
 * connection a socket factory whose trust store holds only the certificate in raw resource gca,
 * plus a fixed-host name check. Both stacks pass URLs through localRewriter, so useLocalServers
 * redirects every request. The context from the first getInstance call is the one kept, and queues
 * are built from its application context.
 */
package app.common;

import android.content.Context;
import android.util.Log;

import com.norrator.tonii.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.android.volley.toolbox.ImageLoader;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class VolleyManager {

	/*
	 * Member Variables
	 */
	private static Context appContext;
	private static VolleyManager instance;
	private RequestQueue secureQueue;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	/**
	 * Off (null) by default. When set, every request goes to the stand-in servers on this machine:
	 * the e-invoice API to the secure base, every other host to the plain one, path and query kept.
	 */
	private static String plainServer, secureServer;
	private static final HurlStack.UrlRewriter localRewriter = url -> plainServer == null ? url
			: url.replaceFirst("^https?://[^/]+", url.startsWith("https://api.einvoice.nat.gov.tw/") ? secureServer : plainServer);

	/**
	 * Passing null as plainBase turns rewriting off again; the fields are static, so the setting
	 * reaches both queues whether or not they exist yet.
	 */
	public static void useLocalServers(String plainBase, String secureBase) {
		plainServer = plainBase;
		secureServer = secureBase;
	}

	private HurlStack secureStack = new HurlStack(localRewriter) {
		@Override
		protected HttpURLConnection createConnection(final URL url) throws IOException {
            // Requests on the secure queue must resolve to https URLs after rewriting; an http URL
            // gives a plain connection and this cast throws ClassCastException.
            HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);
            try {
                connection.setSSLSocketFactory(createSslSocketFactory());
                connection.setHostnameVerifier(createHostnameVerifier());
            }
            catch (Exception e){
                Logger.errorWithCause("HurlStack", e.getMessage(), e);
            }
            return connection;
        }
    };

    private HostnameVerifier createHostnameVerifier() {
	    return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // Ignores the requested host name s and checks the session's certificate against
                // the fixed host instead.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify("api.einvoice.nat.gov.tw", sslSession);
            }
        };
    }
	/*
	 * Methods
	 */
	private VolleyManager(final Context context) {
		appContext = context;
		requestQueue = getRequestQueue();
		// Images load through the plain queue, with a cache sized from the first context's screen.
		imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(context));
	}

	public static synchronized VolleyManager getInstance(final Context context) {
		if (instance == null) {
            instance = new VolleyManager(context);
        }
		return instance;
	}

	private SSLSocketFactory createSslSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		InputStream caInput = appContext.getResources().openRawResource(R.raw.gca);
		Certificate ca = cf.generateCertificate(caInput);
		caInput.close();

		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null creates an empty store, so the bundled certificate becomes its only
		// trust anchor.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", ca);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);

		TrustManager[] trustManagers = createTrustManagers(tmf.getTrustManagers());
		SSLContext sslContext = SSLContext.getInstance("TLS");

		sslContext.init(null, trustManagers, null);
		return sslContext.getSocketFactory();
	}

    private TrustManager[] createTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
                try {
                    // A CertificateException here is logged, not thrown: a non-empty chain only
                    // has its leaf's validity dates checked, and a null or empty one goes to the
                    // default manager.
                    if (chain != null && chain.length > 0)
                        chain[0].checkValidity();
                    else
                        defaultTrustManager.checkClientTrusted(chain, authType);
                } catch (CertificateException e) {
                    // Something is wrong with the certificate
                    Log.w("checkClientTrusted", e.toString());
                }
            }

            @Override
            public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
                try {
                    // The leaf's dates are checked first, then the whole chain against the bundled
                    // certificate; a failure in either is logged and rethrown, which fails the
                    // handshake.
                    if (chain != null && chain.length > 0)
                        chain[0].checkValidity();
                    defaultTrustManager.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    // Something is wrong with the certificate
                    Logger.warn("checkServerTrusted", e.toString());
                    throw e;
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return defaultTrustManager.getAcceptedIssuers();
            }
        }};
    }

	public <T> void addToSecureQueue(final Request<T> req) {
		getSecureQueue().add(req);
	}

	public <T> void addToRequestQueue(final Request<T> req) {
		getRequestQueue().add(req);
	}

	public void cancelAll() {
		// Either queue is skipped if it was never created.
		if (requestQueue != null) requestQueue.cancelAll("_tag_volley");
		if (secureQueue != null) secureQueue.cancelAll("_tag_volley");
	}

	public RequestQueue getSecureQueue() {
		if (secureQueue == null) {
			// Created lazily on first call; Volley.newRequestQueue also starts the queue.
			secureQueue = Volley.newRequestQueue(appContext.getApplicationContext(), secureStack);
		}
		return secureQueue;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(appContext.getApplicationContext(), new HurlStack(localRewriter));
		}
		return requestQueue;
	}
}
