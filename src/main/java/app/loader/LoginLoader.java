/*
 * Posts the phone number and verification code to the carrier login service and turns the JSON
 * reply into a two-entry map for the caller. buildParams reads "did", "verify" and "mobile" from
 * args, plus the saved uid and FCM token. buildRequest wraps these in a JSON request, and
 * onStartLoading queues it on the shared VolleyManager. onResponse sorts the reply status into
 * success, known failure or unknown failure. Only a success records an analytics action and moves
 * the device from the no-carrier push topic to the carrier topic.
 */
package app.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrator.tonii.R;
import com.norrator.tonii.application.InvoiceApplication;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.ActionBuilder;
import app.common.AppUtils;
import app.common.JsonObjectRequest;
import app.common.Logger;
import app.common.UrlConfig;
import app.common.VolleyManager;

public class LoginLoader extends Loader<Map<Integer, Object>>
        implements Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * The keys "did", "verify" and "mobile" are read each time buildParams runs, which happens
     * once per start.
     */
    private Bundle args;

    public LoginLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("ver", "1.1");
        Logger.verbose("LoginLoader", "PARAM_COMMON_VERSION(ver) : 1.1");

        params.put("os", "android");
        Logger.verbose("LoginLoader", "PARAM_COMMON_PLATFORM(os) : android");

        // Every value from a1 through a5 passes through encodeWithFormat with this template,
        // including the FCM token. ver and os are sent as plain text.
        final String template = UrlConfig.urlTemplate;
        params.put("a2", AppUtils.encodeWithFormat(template, args.getString("did")));
        Logger.verbose("LoginLoader", "PARAM_DEVICE_ID(a2) : " + AppUtils.encodeWithFormat(template, args.getString("did")));

        params.put("a1", AppUtils.encodeWithFormat(template, AppUtils.getUid(getContext())));
        Logger.verbose("LoginLoader", "PARAM_USER_ID(a1) : " + AppUtils.encodeWithFormat(template, AppUtils.getUid(getContext())));

        params.put("a3", AppUtils.encodeWithFormat(template, args.getString("verify")));
        // the verification code is a credential and stays out of the log
        Logger.verbose("LoginLoader", "PARAM_VERIFY_CODE(a3) : ***");

        params.put("a4", AppUtils.encodeWithFormat(template, args.getString("mobile")));
        Logger.verbose("LoginLoader", "PARAM_PHONE_NUMBER(a4) : " + AppUtils.encodeWithFormat(template, args.getString("mobile")));

        params.put("a5", AppUtils.encodeWithFormat(template, AppUtils.getFcmToken(getContext())));
        return params;
    }

    private JsonObjectRequest buildRequest() {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                "https://service.example/receipt/api/carrierLogin",
                buildParams(), this, this);
        // A 10000 ms timeout with no retries gives one attempt, and a timeout ends in
        // onErrorResponse. Volley's cache is skipped.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        req.setShouldCache(false);
        req.setTag("_tag_volley");
        return req;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.errorWithCause("LoginLoader", error.getMessage(), error);
        Map<Integer, Object> obj = new HashMap<>();
        obj.put(0, "connect_error");
        obj.put(1, error.toString());
        deliverResult(obj);
    }

    @Override
    protected void onStartLoading() {
        VolleyManager.getInstance(getContext()).addToRequestQueue(buildRequest());
    }

    @Override
    protected void onStopLoading() {
        // Looks up the shared manager again instead of keeping it in a field.
        VolleyManager.getInstance(getContext()).cancelAll();
    }

    @Override
    public void onResponse(JSONObject result) {
        Logger.debug("LoginLoader", "response : " + result.toString());
        try {
            // getString throws when "status" is absent. Control then skips to the catch, which
            // only logs, so no result is delivered.
            String status = result.getString("status");
            Map<Integer, Object> obj = new HashMap<>();
            if (status != null) {
                switch (status) {
                    // On success, key 0 is the card number and key 1 is the status. deliverResult
                    // runs before the analytics event and the topic change, and a missing "cardNo"
                    // throws before any of them.
                    case "ok":
                    case "query_fail":
                        obj.put(0, result.getString("cardNo"));
                        obj.put(1, status);
                        deliverResult(obj);
                        InvoiceApplication.getTracker().send(new ActionBuilder()
                                .setAction(getContext().getString(R.string.action_barcode_login))
                                .build());
                        // The device leaves the no-carrier topic first and then joins the carrier
                        // topic, so it gets carrier pushes in place of no-carrier ones.
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("TONII_NO_CARRIER");
                        FirebaseMessaging.getInstance().subscribeToTopic("TONII_CARRIER");
                        break;
                    case "fail":
                    case "error":
                    case "exceed_limit":
                    case "phonecardencrypt_err":
                    case "member_err":
                        // Known failures put the status in both keys, for example ("exceed_limit",
                        // "exceed_limit").
                        obj.put(0, status);
                        obj.put(1, status);
                        deliverResult(obj);
                        break;
                    default:
                        // Any other status, for example "busy", becomes ("fail", "busy"). This
                        // keeps key 0 within the fixed set of values above.
                        obj.put(0, "fail");
                        obj.put(1, status);
                        deliverResult(obj);
                        break;
                }
            } else {
                obj.put(0, "fail");
                deliverResult(obj);
            }
        } catch (JSONException e) {
            Logger.errorWithCause("LoginLoader", e.getMessage(), e);
        }
    }
}
