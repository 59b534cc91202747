/*
 * Sends one POST query for invoices in a date range and turns the reply into a map keyed by small
 * integers, which it delivers to the caller. onStartLoading builds the request from the saved bar
 * code, card value and uid, the "start" and "end" dates and the device id in args, then queues it
 * on the shared VolleyManager. onStopLoading cancels through that same manager. The reply reaches
 * onResponse or onErrorResponse, and each path ends in deliverResult.
 */
package app.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AppUtils;
import app.common.Logger;
import app.common.UrlConfig;
import app.common.VolleyManager;

public class InvoiceListLoader extends Loader<Map<Integer, Object>>
        implements Response.ErrorListener, Response.Listener<String> {

    VolleyManager queue;

    private final Bundle args;

    public InvoiceListLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    /**
     * Converts each element with AppUtils.toMap in order. If an element is not an object or
     * conversion throws, the loop stops and the maps built so far are returned, so the list can be
     * shorter than the array.
     */
    private List<Map<String, Object>> parseDetails(JSONArray array) {
        List<Map<String, Object>> rs = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                rs.add(AppUtils.toMap(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * All values are computed here once and captured by the anonymous request, so getParams reuses
     * them as they were at build time. Every value except ver, os, the FCM token and the two
     * constant fields goes through encodeWithFormat with the same template.
     */
    private StringRequest buildRequest(final String startDate, final String endDate) {
        final String template = UrlConfig.urlTemplate;
        final String cardNo = AppUtils.encodeWithFormat(template, AppUtils.getSavedBarCode(getContext()));
        Logger.verbose("InvoiceListLoader", "barcode : " + AppUtils.getSavedBarCode(getContext()));
        Logger.verbose("InvoiceListLoader", "cardNo(a3) : " + cardNo);

        final String cardEncrypt = AppUtils.encodeWithFormat(template, AppUtils.getCardEncryptRaw(getContext()));
        // the card verification value is a credential and stays out of the log
        Logger.verbose("InvoiceListLoader", "cardEncrypt(a4) : ***");

        final String uid = AppUtils.encodeWithFormat(template, AppUtils.getUid(getContext()));
        Logger.verbose("InvoiceListLoader", "uid(a1) : " + uid);

        final String encodedStart = AppUtils.encodeWithFormat(template, startDate);
        Logger.verbose("InvoiceListLoader", "startDate(a5) : " + encodedStart);

        final String encodedEnd = AppUtils.encodeWithFormat(template, endDate);
        Logger.verbose("InvoiceListLoader", "endDate(a6) : " + encodedEnd);

        final String ver = AppUtils.toUtf8("1.2");
        Logger.verbose("InvoiceListLoader", "ver : " + ver);

        final String os = AppUtils.toUtf8("android");
        Logger.verbose("InvoiceListLoader", "os : " + os);

        final String deviceId = AppUtils.encodeWithFormat(template, args.getString("did"));
        final String fcmToken = AppUtils.getFcmToken(getContext());
        Logger.verbose("InvoiceListLoader", "deviceId(a2) : " + deviceId);
        // Volley calls getParams when it builds the form-encoded POST body. This loader is both
        // the success listener and the error listener.
        StringRequest req = new StringRequest(Request.Method.POST, "https://service.example/receipt/api/qryCarrier", this, this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("ver", ver);
                params.put("os", os);
                params.put("a1", uid);
                params.put("a2", deviceId);
                params.put("a3", cardNo);
                params.put("a4", cardEncrypt);
                params.put("a5", encodedStart);
                params.put("a6", encodedEnd);
                params.put("a7", fcmToken);
                params.put("a8", "new");
                params.put("a9", "");
                return params;
            }
        };
        // A 5000 ms timeout with zero retries and multiplier 1 means one attempt, and a timeout
        // reaches onErrorResponse. Skipping the cache makes each load reach the server.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        req.setShouldCache(false);
        req.setTag("_tag_volley");
        return req;
    }

    /**
     * On error, key 0 holds a short code, "connect_error" or "json_error", and key 1 holds detail
     * text; keys 2 and 3 stay unset.
     */
    private void deliverError(String code, String body) {
        Map<Integer, Object> rs = new HashMap<>();
        rs.put(0, code);
        rs.put(1, body);
        deliverResult(rs);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.warnWithCause("InvoiceListLoader", error.getMessage(), error);
        deliverError("connect_error", error.toString());
    }

    @Override
    protected void onStartLoading() {
        queue = VolleyManager.getInstance(getContext());
        queue.addToRequestQueue(buildRequest(args.getString("start"), args.getString("end")));
    }

    @Override
    protected void onStopLoading() {
        queue.cancelAll();
    }

    @Override
    public void onResponse(String response) {
        Logger.debug("InvoiceListLoader", response);
        try {
            JSONObject json = new JSONObject(response);
            // A missing or non-integer "code" throws and ends in the catch below. Any value other
            // than 200, for example 500, delivers ("json_error", "status code : 500").
            if (json.getInt("code") == 200) {
                Map<String, Object> basicInfo = AppUtils.toMap(json);
                List<Map<String, Object>> details = new ArrayList<>();
                // isNull is true both for an absent key and for a JSON null, so either case
                // delivers an empty details list, never null.
                if (!json.isNull("details")) {
                    details = parseDetails(json.getJSONArray("details"));
                }

                // On success, key 0 holds the raw text, key 1 the whole reply as a map, key 2 the
                // details, and key 3 "status" in whatever JSON type it has. A missing "status"
                // throws here and the load becomes a json_error.
                Map<Integer, Object> result = new HashMap<>();
                result.put(0, response);
                result.put(1, basicInfo);
                result.put(2, details);
                result.put(3, json.get("status"));

                deliverResult(result);
            } else {
                Logger.warn("InvoiceListLoader", response);
                deliverError("json_error", "status code : " + json.getInt("code"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("InvoiceListLoader", response);
            deliverError("json_error", e.getMessage());
        }
    }
}
