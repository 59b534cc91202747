/*
 * Adds a WebView to BaseFragment: a subclass passes its view to initWebView, which turns on
 * JavaScript and zoom and clears the web cache once the stored expiry window has passed. The
 * WebView pauses and resumes with the fragment and is destroyed in onDestroy, and getWebView
 * returns null before initWebView runs and after the view is destroyed.
 */
package app.common;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public abstract class WebViewFragment extends BaseFragment {
	protected WebView webView = null;
	protected boolean webViewReady;

	@Override
	public void onPause() {
		super.onPause();
		if(webView != null) webView.onPause();
	}

	@Override
	public void onResume() {
		if(webView != null) webView.onResume();
		super.onResume();
	}

	public WebView getWebView() {
		return webViewReady ? webView : null;
	}

	protected void initWebView(final WebView webView) {
		this.webView = webView;
		WebSettings webSettings = webView.getSettings();
		webView.getSettings().setTextZoom(100);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		long lastCheck2 = AppUtils.getExpireTime2(getActivity());
		String expire2 = AppUtils.getExpire2(getActivity());
		int iExpire2 = 0;
		try {
			// Minutes to milliseconds, e.g. "30" gives 1,800,000; a null or non-numeric value
			// leaves 0, which forces the clearing branch below.
			iExpire2 = Integer.parseInt(expire2) * 60 * 1000;
		}
		catch (Exception e) {
			Logger.warnWithCause(getLogTag(), e.getMessage(), e);
		}
		Logger.debug(getLogTag(), "lastCheck2 : " + lastCheck2);
		Logger.debug(getLogTag(), "expire2 : " + expire2);
		Logger.debug(getLogTag(), "(System.currentTimeMillis() - lastCheck2) >= iExpire2 : " + ((System.currentTimeMillis() - lastCheck2) >= iExpire2));
		// Cached pages are allowed only within the window after the last saved check; a last check
		// of 0 means none was saved yet.
		if (lastCheck2 != 0l && expire2 != null && (System.currentTimeMillis() - lastCheck2) < iExpire2) {
			Logger.debug(getLogTag(), "set webview1 as cache mode");
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		else {
			Logger.debug(getLogTag(), "set webview2 as no_cache mode");
			//clear all trace
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.clearCache(true);

			// Saving now starts a new window, so the cache is next cleared only after the expiry
			// passes again.
			AppUtils.saveExpireTime2(getActivity(), System.currentTimeMillis());
		}

		// Runs after both branches, so the final mode is LOAD_CACHE_ELSE_NETWORK either way; what
		// the branch leaves behind is the cleared cache and the saved time.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		this.webView.setLongClickable(false);
		this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		this.webViewReady = true;
	}

	@Override
	public void onDestroy() {
		if(webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// The reference stays until onDestroy, but getWebView returns null from here on.
		webViewReady = false;
		super.onDestroyView();
	}
}
