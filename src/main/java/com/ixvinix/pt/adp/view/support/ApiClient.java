/*
 * Supplies the ad server's base URL and one lazily built OkHttpClient shared by all callers.
 * getBaseUrl always formats the PRODUCTION host; the client uses 4-second connect and read
 * timeouts, no cache, and an interceptor that asks the server to close each connection.
 */
package com.ixvinix.pt.adp.view.support;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.util.concurrent.TimeUnit;

public class ApiClient {

	private static OkHttpClient client;

	public static String getBaseUrl() {
		return buildBaseUrl(defaultEnvironment);
	}

	public static OkHttpClient getClient() {
		if (client == null) {
			client = new OkHttpClient()
					.newBuilder()
					.connectTimeout(4000L, TimeUnit.MILLISECONDS)
					.readTimeout(4000L, TimeUnit.MILLISECONDS)
					.cache(null)
					.addInterceptor(new CloseConnectionInterceptor())
					.build();
		}
		return client;
	}

	public static String buildBaseUrl(Environment environment) {
		return String.format("https://%s/", environment.host);
	}

	private static final Environment defaultEnvironment = Environment.PRODUCTION;

	private enum Environment {
		PRODUCTION("agent.ads.example"),
		DEVELOPER("dev.ads.example"),
		STAGING("staging.ads.example");

		public final String host;

		Environment(String host) {
			this.host = host;
		}
	}

	private static class CloseConnectionInterceptor implements Interceptor {

		@Override
		public Response intercept(Chain chain) {
			try {
				// Adds "Connection: close" to every outgoing request, so connections are not kept
				// open for reuse.
				return chain.proceed(chain.request()
						.newBuilder()
						.addHeader("Connection", "close")
						.build());
			} catch (Throwable thrown) {
				// An IOException from proceed therefore reaches OkHttp's caller as the original
				// exception rather than a wrapper.
				throw rethrow(thrown);
			}
		}

		// Rethrows checked exceptions without declaring them.
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
