/*
 * Fetches promotional content with a single GET and delivers it as a map. onStartLoading queues
 * the request; onResponse accepts the text only if it contains "xtoniidata", and otherwise, as
 * with a network failure, reports through deliverError.
 */
package app.loader;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.common.Logger;
import app.common.VolleyManager;
import androidx.loader.content.Loader;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

public class PromoLoader extends Loader<Map<Integer, Object>> implements ErrorListener, Listener<String> {

	private static final String TAG = "d";

	public PromoLoader(Context context) {
		super(context);
	}

	private StringRequest buildRequest() {
		//Request the response from the provided URL.
		String url = "https://promo-api.example/xja_show?t=toniix&os=and&v=a39";

		StringRequest request = new StringRequest(Request.Method.GET, url, this, this);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
		request.setShouldCache(false);
		request.setTag("_tag_volley");
		return request;
	}

	/**
	 * Errors carry keys 0 and 1 only, with no "type" at key 2.
	 */
	private void deliverError(String code, String body) {
		Map<Integer, Object> dResult = new HashMap<>();
		dResult.put(0, code);
		dResult.put(1, body);
		deliverResult(dResult);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.warnWithCause(TAG, error.getMessage(), error);
		deliverError("connect_error", error.toString());
	}

	@Override
    protected void onStartLoading() {
		// The request is not kept in a field, and no onStopLoading is defined, so stopping this
		// loader does not cancel it here.
		VolleyManager.getInstance(getContext()).addToRequestQueue(buildRequest());
    }

	@Override
	public void onResponse(String response) {
		Logger.debug(TAG, "response : " + response);

		// Only a substring test: any text containing the marker passes, and the whole response
		// goes to key 0 unparsed.
		if (!response.contains("xtoniidata")) {
			deliverError("invalid_format", "invalid_format");
			return;
		}

		Map<Integer, Object> dResult = new HashMap<>();
		dResult.put(0, response);
		deliverResult(dResult);
	}

}
