/*
 * Fetches the detail of one invoice with a form POST built from the invoice map, the Bundle and
 * the saved card values, then hands the client a map keyed 0, 1 and 2. onStartLoading queues the
 * request, and Volley answers through onResponse or onErrorResponse, each ending in deliverResult.
 * Key 0 holds the raw reply or an error code, key 1 the parsed reply or the error text, and key 2
 * the Bundle's "type".
 */
package app.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.common.AppUtils;
import app.common.VolleyManager;
import androidx.loader.content.Loader;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

public class CarrierInvoiceLoader extends Loader<Map<Integer, Object>> implements ErrorListener, Listener<String> {

	private final HashMap<String, Object> invoiceData;
	private final Bundle args;
	public CarrierInvoiceLoader(Context context, Bundle args, HashMap<String, Object> invoiceData) {
		super(context);
		this.args = args;
		this.invoiceData = invoiceData;
	}

	/**
	 * Error results reuse the three keys of a success; only the code at key 0 ("connect_error" or
	 * "json_error") and the detail text at key 1 differ.
	 */
	private void deliverError(String code, String body) {
		Map<Integer, Object> dResult = new HashMap<>();
		dResult.put(0, code);
		dResult.put(1, body);
		dResult.put(2, args.getInt("type"));
		deliverResult(dResult);
	}

	private StringRequest buildRequest() {
		final String api = "https://api.einvoice.nat.gov.tw/PB2CAPIVAN/invServ/InvServ";

		// The card values are read once, when the request is built, and captured by the anonymous
		// request, so values saved later do not reach it.
		final String cardNo = AppUtils.toUtf8(AppUtils.getSavedBarCode(getContext()));
		final String cardEncrypt = AppUtils.toUtf8(AppUtils.getCardEncryptRaw(getContext()));

		StringRequest request = new StringRequest(Request.Method.POST, api, this, this) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> postParams = new HashMap<>();

				// Computed when Volley builds the body, not when the request is created: a send at
				// 1,000,000 ms gives 1,000 s plus 30, posted as "1030".
				long timeStamp = System.currentTimeMillis() / 1000 + 30L;
				long expTimeStamp = Integer.MAX_VALUE;

				postParams.put("version", "0.5");
				postParams.put("cardType", "3J0002");
				postParams.put("cardNo", cardNo);
				postParams.put("timeStamp", Long.toString(timeStamp));
				postParams.put("expTimeStamp", Long.toString(expTimeStamp));
				postParams.put("action", "carrierInvDetail");
				postParams.put("invNum", (String) invoiceData.get("bNumber"));

				// keep only the date part, formatted with slashes
				String bDate = (String)invoiceData.get("bPurchaseDate");
				// A value with no space, or one that starts with a space, is posted unchanged with
				// its dashes; "YYYY-MM-DD hh:mm" becomes "YYYY/MM/DD".
				if (bDate.indexOf(" ") > 0) {
					bDate = bDate.split(" ")[0];
					bDate = bDate.replace("-", "/");
				}

				Log.e("InvoiceDetActLoader", "bDate : >>>" + bDate + "<<<");

				postParams.put("invDate", bDate);
				postParams.put("uuid", args.getString("did"));
				postParams.put("appID", "YOUR_EINVOICE_APP_ID");

				postParams.put("cardEncrypt", cardEncrypt);

				return postParams;
			}
		};

		// 5000 ms timeout, zero retries and a backoff multiplier of 1, so one failed attempt goes
		// straight to onErrorResponse; with caching off, each start reaches the server.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
		request.setShouldCache(false);
		request.setTag("_tag_volley");
		return request;
	}


	@Override
	public void onErrorResponse(VolleyError error) {
		Log.w("InvoiceDetActLoader", error.getMessage(), error);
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

		Log.e("InvoiceDetActLoader", "response : " + response);

		try {
			JSONObject jsonObject = new JSONObject(response);
			int statusCode = jsonObject.getInt("code");

			// Any JSON "code" other than 200 is reported as "json_error" with the number in the
			// detail text; a missing "code" or a non-JSON reply throws and lands in the catch.
			if (statusCode != 200) {
				Log.w("InvoiceDetActLoader", response);
				deliverError("json_error", "status code : " + jsonObject.getInt("code") );
				return;
			}

			Map<String, Object> resp = AppUtils.toMap(jsonObject);

			Map<Integer, Object> dResult = new HashMap<>();
			dResult.put(0, response);
			dResult.put(1, resp);
			dResult.put(2, args.getInt("type"));

			deliverResult(dResult);

		} catch (Exception e) {
			Log.w("InvoiceDetActLoader", response);
			FirebaseCrashlytics.getInstance().recordException(e);
			deliverError("json_error", e.getMessage());
		}
	}
}
