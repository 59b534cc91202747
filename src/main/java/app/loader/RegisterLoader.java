/*
 * Sends a bar code registration request with the device id, uid, email and mobile number, and
 * delivers the server's raw reply text. onStartLoading queues the POST on the shared VolleyManager
 * and keeps the manager so onStopLoading can cancel through it. Either onResponse or
 * onErrorResponse then ends the attempt with one deliverResult.
 */
package app.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.content.Loader;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norrator.tonii.R;
import com.norrator.tonii.application.InvoiceApplication;

import java.util.HashMap;
import java.util.Map;

import analytics.ActionBuilder;
import analytics.AnalyticsTracker;
import app.common.AppUtils;
import app.common.UrlConfig;
import app.common.VolleyManager;

/**
 * register barcode loader
 */
public class RegisterLoader extends Loader<Map<Integer, Object>>
        implements Response.ErrorListener, Response.Listener<String> {

    VolleyManager queue;
    /**
     * The keys "did", "email" and "mobile" are read only when Volley asks for the POST parameters.
     */
    Bundle args;

    public RegisterLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    private StringRequest buildRequest() {
        StringRequest req = new StringRequest(Request.Method.POST, "https://service.example/receipt/api/register", this, this) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("os", "android");
                params.put("ver", "1.1");
                final String template = UrlConfig.urlTemplate;
                params.put("a2", AppUtils.encodeWithFormat(template, args.getString("did")));
                params.put("a1", AppUtils.encodeWithFormat(template, AppUtils.getUid(getContext())));
                params.put("a3", AppUtils.encodeWithFormat(template, args.getString("email")));
                params.put("a4", AppUtils.encodeWithFormat(template, args.getString("mobile")));
                return params;
            }
        };
        // A 10000 ms timeout, no retries and no Volley cache.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        req.setShouldCache(false);
        req.setTag("_tag_volley");
        return req;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.w("tonii_test", error.getMessage(), error);
        Map<Integer, Object> rs = new HashMap<>();
        // A connection failure gives ("connect_error", error text) at keys 0 and 1.
        rs.put(0, "connect_error");
        rs.put(1, error.toString());
        deliverResult(rs);
    }

    @Override
    protected void onStartLoading() {
        queue = VolleyManager.getInstance(getContext());
        queue.addToRequestQueue(buildRequest());
    }

    @Override
    protected void onStopLoading() {
        queue.cancelAll();
    }

    @Override
    public void onResponse(String response) {
        Map<Integer, Object> rs = new HashMap<>();
        // Success fills only key 0, with the unparsed text, whatever the server answered. The
        // analytics screen name and event are sent after delivery, on every reply.
        rs.put(0, response);
        // 即使伺服器回傳為註冊失敗，亦在此發送事件就好。
        deliverResult(rs);
        AnalyticsTracker tracker = InvoiceApplication.getTracker();
        tracker.setScreenName(getContext().getString(R.string.action_barcode_reg));
        tracker.send(new ActionBuilder().build());
    }
}
