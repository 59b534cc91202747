/*
 * Runs a query for items that match a search key, optionally near a coordinate, and delivers them
 * as a list of InvoiceItem. The constructor normalises the Bundle values and maps the int type to
 * a one-letter query kind. buildRequest encodes each value into a GET URL, and onResponse turns
 * the "dataset" array into items. A network failure and a parsing failure both deliver an empty
 * list, so the client receives a list in every case.
 */
package app.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AppUtils;
import app.common.VolleyManager;
import androidx.loader.content.Loader;
import app.invoice.InvoiceItem;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

public class ReceiptQueryLoader extends Loader<List<InvoiceItem>> implements ErrorListener, Listener<String> {

	/**
	 * These fields keep the plain values. buildRequest encodes them into locals, so every start of
	 * the loader sends the same query.
	 */
	private String searchKey = null;
	private String latitude = null;
	private String longitude = null;
	private String queryType = null;

	public ReceiptQueryLoader(Context context, int type, Bundle args) {
		super(context);

		searchKey = args.getString("a1");
		latitude  = args.getString("a2");
		// A missing value or the literal text "null" becomes the empty string, which buildRequest
		// then leaves unencoded.
		if (latitude == null || latitude.equals("null"))
			latitude = "";
		longitude = args.getString("a3");
		if (longitude == null || longitude.equals("null"))
			longitude = "";
		// 0 maps to "l", 1 to "d" and 2 to "p"; any other value leaves queryType null.
		switch (type) {
			case 0:
				queryType = "l";
				break;
			case 1:
				queryType = "d";
				break;
			case 2:
				queryType = "p";
		}
	}

	private StringRequest buildRequest() {
		String searchKey, latitude = this.latitude, longitude = this.longitude, queryType;
		try {
			// Each value is Base64-encoded, trimmed of the newline Base64.DEFAULT appends, and
			// prefixed with a fresh AppUtils.randomToken(); "abc", for example, encodes to "YWJj".
			// Only searchKey is also URL-encoded, since its Base64 may contain "+", "/" or "=",
			// and if UTF-8 is unsupported the unescaped form is used.
			searchKey = AppUtils.randomToken() + URLEncoder.encode(Base64.encodeToString(this.searchKey.getBytes(), Base64.DEFAULT).trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			searchKey = AppUtils.randomToken() + Base64.encodeToString(this.searchKey.getBytes(), Base64.DEFAULT).trim();
		}
		// Empty coordinates stay empty, so the URL then carries "a2=&a3=".
		if (latitude != null && !latitude.isEmpty())
			latitude  = AppUtils.randomToken() + Base64.encodeToString(latitude.getBytes(), Base64.DEFAULT).trim();
		if (longitude != null && !longitude.isEmpty())
			longitude = AppUtils.randomToken() + Base64.encodeToString(longitude.getBytes(), Base64.DEFAULT).trim();
		// queryType "l" becomes the random token followed by "bA==".
		queryType = AppUtils.randomToken() + Base64.encodeToString(this.queryType.getBytes(), Base64.DEFAULT).trim();

		Log.v("CompareActivityLoader", "searchKey : >" + searchKey + "<");
		Log.v("CompareActivityLoader", "latitude : >" + latitude + "<");
		Log.v("CompareActivityLoader", "longitude : >" + longitude + "<");
		Log.v("CompareActivityLoader", "q : >" + queryType + "<");

		String finalUrl = "https://receipt-api.example/receipt/api/qryItem?a2=" + latitude + "&a3=" + longitude + "&a1=" + searchKey + "&a4=" + queryType;
		finalUrl = finalUrl.trim();
		Log.v("CompareActivityLoader", "url : " + finalUrl);

		StringRequest request = new StringRequest(finalUrl, this, this);

		// 15000 ms timeout with no retries and no cache, three times the 5000 ms used by the other
		// loaders.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0F));
		request.setShouldCache(false);
		request.setTag("_tag_volley");
		return request;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("CompareActivityLoader", "onErrorResponse >> " + error.toString());
		FirebaseCrashlytics.getInstance().recordException(error);
		deliverResult(new ArrayList<InvoiceItem>());
	}

	VolleyManager requestManager;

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
		Log.d("CompareActivityLoader", "onResponse invoked!!");
		Log.v("CompareActivityLoader", "response : " + response);

		try {
			JSONObject resp = new JSONObject(response);
			// A missing "dataset", or any missing field in any element, throws, so one bad element
			// discards the whole list rather than just that item.
			JSONArray jsonArray = resp.getJSONArray("dataset");
			int size = jsonArray.length();
			List<InvoiceItem> itemList = new ArrayList<>();
			for (int i = 0; i < size; i++) {
				InvoiceItem iItem = new InvoiceItem();
				JSONObject item = jsonArray.getJSONObject(i);
				iItem.setDate(item.getString("date"));
				// Distance is read as an int, while every other field, including the coordinates
				// and the price, is read as a string.
				iItem.setDistance(item.getInt("dis"));
				iItem.setUrl(item.getString("url"));
				iItem.setName(item.getString("name"));
				iItem.setPrice(item.getString("price"));
				iItem.setAddress(item.getString("address"));
				iItem.setShop(item.getString("shop"));
				iItem.setLat(item.getString("lat"));
				iItem.setLon(item.getString("lon"));
				itemList.add(iItem);
			}

			deliverResult(itemList);
		} catch (Exception e) {
			Log.e("CompareActivityLoader", e.getMessage(), e);
			// An unreadable reply delivers an empty list, as a network failure does.
			deliverResult(new ArrayList<InvoiceItem>());
		}
	}

}
