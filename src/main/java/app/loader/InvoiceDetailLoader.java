/*
 * Queries one invoice's detail from barcode fields and delivers the reply as a map keyed 0, 1 and
 * 2. The constructor keeps the caller's map; buildRequest reads five of its entries into a form
 * POST, which onStartLoading queues. onResponse checks the JSON "code" and converts the reply with
 * AppUtils.toMap, and failures go through deliverError. Key 2 is always 0 because no Bundle is
 * passed in.
 */
package app.loader;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.common.AppUtils;
import app.common.VolleyManager;
import androidx.loader.content.Loader;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

public class InvoiceDetailLoader extends Loader<Map<Integer, Object>> implements ErrorListener, Listener<String> {

	/**
	 * Expected to hold string values under "bNumber", "bSection", "bPurchaseDate", "uuid" and
	 * "random"; getParams casts each one to String.
	 */
	private HashMap<String, Object> params;

	public InvoiceDetailLoader(Context context, HashMap<String, Object> params) {
		super(context);
		this.params = params;
	}

	private StringRequest buildRequest() {
		final String url = "https://api.einvoice.nat.gov.tw/PB2CAPIVAN/invapp/InvApp";

		Log.v("DetailViewActLoader", "invNum : >" + params.get("bNumber") + "<");
		Log.v("DetailViewActLoader", "invTerm : >" + params.get("bSection") + "<");
		Log.v("DetailViewActLoader", "invDate : >" + params.get("bPurchaseDate") + "<");
		Log.v("DetailViewActLoader", "invTime : >" + params.get("bTime") + "<");
		Log.v("DetailViewActLoader", "UUID : >" + params.get("uuid") + "<");
		Log.v("DetailViewActLoader", "randomNumber : >" + params.get("random") + "<");

		StringRequest request = new StringRequest(Request.Method.POST, url, this, this) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The map is read when Volley builds the body, so the values posted are those held
				// in params at send time, not at queue time.
				Map<String, String> postParams = new HashMap<>();
				postParams.put("version", "0.3");
				postParams.put("type", "Barcode");
				postParams.put("invNum", (String) params.get("bNumber"));
				postParams.put("action", "qryInvDetail");
				postParams.put("generation", "V2");
				postParams.put("invTerm", (String) params.get("bSection"));
				postParams.put("invDate", (String) params.get("bPurchaseDate"));
				postParams.put("UUID", (String) params.get("uuid"));
				postParams.put("randomNumber", (String) params.get("random"));
				postParams.put("appID", "YOUR_EINVOICE_APP_ID");
				Log.v("DetailViewActLoader", url + "?" + "version=0.2&type=Barcode&action=qryInvDetail&generation=V2&appID=" + "YOUR_EINVOICE_APP_ID"
						+ "&invNum=" + params.get("bNumber") + "&invTerm=" + params.get("bSection") + "&invDate="
						+ params.get("bPurchaseDate") + "&UUID=" + params.get("uuid") + "&randomNumber=" + params.get("random"));
				return postParams;
			}
		};

		// 5000 ms timeout, no retries, backoff multiplier 1 and no response cache.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
		request.setShouldCache(false);
		request.setTag("_tag_volley");
		return request;
	}

	private void deliverError(String code, String body) {
		Map<Integer, Object> dResult = new HashMap<>();
		dResult.put(0, code);
		dResult.put(1, body);
		// Fixed at 0 because this loader has no "type" argument to echo; success results use 0 as
		// well.
		dResult.put(2, 0);
		deliverResult(dResult);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.w("DetailViewActLoader", error.getMessage(), error);
		// Network failures are logged and also recorded as non-fatal exceptions in Crashlytics
		// before being delivered.
		FirebaseCrashlytics.getInstance().recordException(error);
		deliverError("connect_error", error.toString());
	}

	private VolleyManager requestManager;

	@Override
    protected void onStartLoading() {

		requestManager = VolleyManager.getInstance(getContext());
		requestManager.addToSecureQueue(buildRequest());
    }

	@Override
	protected void onStopLoading() {
		requestManager.cancelAll();
	}

	@Override
	public void onResponse(String response) {

		Log.d("DetailViewActLoader", "response : " + response);

		try {
			JSONObject jsonObject = new JSONObject(response);
			int statusCode = jsonObject.getInt("code");

			// A "code" other than 200 becomes "json_error" with "status code : N" as the detail; a
			// reply without "code", or one not in JSON form, throws and is caught below with the
			// exception message.
			if (statusCode != 200) {
				Log.w("DetailViewActLoader", response);
				deliverError("json_error", "status code : " + jsonObject.getInt("code") );
				return;
			}

			Map<String, Object> resp = AppUtils.toMap(jsonObject);

			Map<Integer, Object> dResult = new HashMap<>();
			// Key 0 keeps the raw text and key 1 the converted map, so the client can use either
			// form.
			dResult.put(0, response);
			dResult.put(1, resp);
			dResult.put(2, 0);

			deliverResult(dResult);

		} catch (Exception e) {
			Log.w("DetailViewActLoader", response);
			FirebaseCrashlytics.getInstance().recordException(e);
			deliverError("json_error", e.getMessage());
		}
	}

}
