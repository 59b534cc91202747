/*
 * Looks up a store from invoice and QR-code data with a GET request and delivers the reply as a
 * map keyed 0, 1 and 2. buildRequest takes the Bundle's values plus the device's ad id and user
 * id, encodes each with AppUtils.encodeWithFormat and assembles the URL. onResponse accepts only
 * JSON whose "status" is "ok". Key 0 holds the raw reply or an error code, key 1 the parsed map or
 * the error text, and key 2 the Bundle's "type".
 */
package app.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.common.AppUtils;
import app.common.UrlConfig;
import app.common.VolleyManager;
import androidx.loader.content.Loader;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

public class StoreIdLoader extends Loader<Map<Integer, Object>> implements ErrorListener, Listener<String> {

	Bundle args;

	public StoreIdLoader(Context context, Bundle args) {
		super(context);
		this.args = args;
	}

	private StringRequest buildRequest() {
		final String legacyUrl;
		String shopName = args.getString("dShopName");

		Log.v("GetStoreIDLoader", "dShopName : " + shopName);

		try {
			// If encoding fails, the raw shop name is kept. It only appears in legacyUrl, which is
			// logged but never requested.
			shopName = URLEncoder.encode(shopName, "utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String qrCode = AppUtils.encodeWithFormat(UrlConfig.urlTemplate, args.getString("qrcode"));
		String storeCode = AppUtils.encodeWithFormat(UrlConfig.urlTemplate, args.getString("bSellerNumber"));
		String invoiceNumber = AppUtils.encodeWithFormat(UrlConfig.urlTemplate, args.getString("dNumber"));

		String adId    = AppUtils.encodeWithFormat(UrlConfig.urlTemplate, AppUtils.getAdId(getContext()));
		String userId  = AppUtils.encodeWithFormat(UrlConfig.urlTemplate, AppUtils.getUid(getContext()));

		legacyUrl = "https://promo-api.example/storeid?os=and&v=i1&shop=" + shopName + "&no=" + args.getString("dNumber");
		String url = "https://receipt-api.example/receipt/api/qryStoreByQrcode?os=android&ver=1.1&a1="
				+ userId + "&a2=" + adId + "&a3=" + qrCode + "&a4=" + storeCode + "&a5=" + invoiceNumber;
		// The character class strips whitespace and asterisks anywhere in the URL, so "a b*c"
		// becomes "abc".
		url = url.replaceAll("[\\s*\t\n\r]", "");
		url = url.trim();

		Log.v("GetStoreIDLoader", "u_legacy : " + legacyUrl);
		Log.v("GetStoreIDLoader", "u : " + url);

		// The final URL passes through AppUtils.toUtf8 before Volley sends it as a GET.
		StringRequest request = new StringRequest(AppUtils.toUtf8(url), this, this);
		// One 5000 ms attempt with no response cache.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
		request.setShouldCache(false);
		request.setTag("_tag_volley");

		return request;
	}

	private void deliverError(String code, String body) {
		Map<Integer, Object> dResult = new HashMap<>();
		dResult.put(0, code);
		dResult.put(1, body);
		dResult.put(2, args.getInt("type"));
		deliverResult(dResult);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.w("GetStoreIDLoader", error.getMessage(), error);
		// Failures here are only logged; nothing is recorded in Crashlytics.
		deliverError("connect_error", error.toString());
	}

	private VolleyManager requestManager;

	@Override
    protected void onStartLoading() {

		requestManager = VolleyManager.getInstance(getContext());
		requestManager.addToRequestQueue(buildRequest());
    }

	@Override
	protected void onStopLoading() {
		requestManager.cancelAll();
	}

	@Override
	public void onResponse(String response) {

		Log.d("GetStoreIDLoader", response);

		try {
			JSONObject json = new JSONObject(response);
			String status = json.getString("status");
			// Any status other than "ok" gives "json_error" with the detail "status error"; a
			// missing "status" or a non-JSON reply throws and is reported with the exception
			// message.
			if (!status.equals("ok")) {
				deliverError("json_error", "status error");

				return;
			}
			Map<String, Object> resp = AppUtils.toMap(json);

			Map<Integer, Object> dResult = new HashMap<>();
			dResult.put(0, response);
			dResult.put(1, resp);
			dResult.put(2, args.getInt("type"));

			deliverResult(dResult);

		} catch (Exception e) {
			e.printStackTrace();
			Log.w("GetStoreIDLoader", response);
			deliverError("json_error", e.getMessage());
		}
	}

}
