/*
 * Deletes one invoice, first from two local stores and then on the server, and reports the
 * server's reply as a map keyed 0, 1 and 2. onStartLoading removes the local rows synchronously,
 * then queues a form POST whose outcome returns through onResponse or onErrorResponse. Key 0 holds
 * the raw reply or "connect_error", key 1 the invoice number or the error text, and key 2 the
 * Bundle's "type".
 */
package app.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import app.common.AppUtils;
import app.common.UrlConfig;
import app.common.VolleyManager;
import androidx.loader.content.Loader;
import app.database.BasicRecordStore;
import app.database.DetailStore;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

public class DeleteInvoiceLoader extends Loader<Map<Integer, Object>> implements ErrorListener, Listener<String> {

	Bundle args;

	public DeleteInvoiceLoader(Context context, Bundle args) {
		super(context);
		this.args = args;
	}

	private StringRequest buildRequest() {
		//Request the response from the provided URL.
		String url = "https://receipt-api.example/receipt/api/deleteInv";

		StringRequest request = new StringRequest(Request.Method.POST, url, this, this) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();

				String version = "1.1";
				String os      = "android";
				// The three a-values go through AppUtils.encodeWithFormat with
				// UrlConfig.urlTemplate before posting, while version and os are sent as plain
				// text.
				String did = AppUtils.encodeWithFormat(UrlConfig.urlTemplate, args.getString("did"));
				String userId = AppUtils.encodeWithFormat(UrlConfig.urlTemplate, AppUtils.getUid(getContext()));
				String invNo   = AppUtils.encodeWithFormat(UrlConfig.urlTemplate, args.getString("dNumber"));

				Log.v("DeleteInvoiceLoader", "DELETE_INVOICE_API : " + url);
				Log.v("DeleteInvoiceLoader", "ver : " + version);
				Log.v("DeleteInvoiceLoader", "os : " + os);
				Log.v("DeleteInvoiceLoader", "a2(did) : " + did);
				Log.v("DeleteInvoiceLoader", "a1(userId) : " + userId);
				Log.v("DeleteInvoiceLoader", "a3(invoiceNumber) : " + invNo);

				params.put("ver", version);
				params.put("os", os);
				params.put("a2", did);
				params.put("a1", userId);
				params.put("a3", invNo);

				return params;
			}
		};

		// One attempt with a 5000 ms timeout and no response cache.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
		request.setShouldCache(false);
		request.setTag("_tag_volley");

		return request;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.w("DeleteInvoiceLoader", error.getMessage(), error);
		// Unlike the success path, key 1 here holds Volley's error text instead of the invoice
		// number.
		Map<Integer, Object> requestResult = new HashMap<>();
		requestResult.put(0, "connect_error");
		requestResult.put(1, error.toString());
		requestResult.put(2, args.getInt("type"));
		deliverResult(requestResult);
	}

	VolleyManager requestManager;

    @Override
    protected void onStartLoading() {
		String invNo = args.getString("dNumber");
		// The local deletion runs before the request and does not depend on it, so a failed or
		// cancelled request still leaves both stores without the invoice.
		new DetailStore(getContext()).deleteDetail(invNo);
		new BasicRecordStore(getContext()).deleteWhereEquals("bNumber", invNo);

		requestManager = VolleyManager.getInstance(getContext());
		requestManager.addToRequestQueue(buildRequest());
    }

	@Override
	protected void onStopLoading() {
		requestManager.cancelAll();
	}

	@Override
	public void onResponse(String response) {
		Log.d("DeleteInvoiceLoader", "response : " + response);

		Map<Integer, Object> requestResult = new HashMap<>();
		// Every reply is delivered as a success whatever its content, and the invoice number comes
		// from the Bundle, not from the reply.
		requestResult.put(0, response);
		requestResult.put(1, args.getString("dNumber"));
		requestResult.put(2, args.getInt("type"));
		deliverResult(requestResult);
	}

}
