/*
 * Uploads a list of scanned invoices and delivers the server's raw reply, tagged with the caller's
 * type. onStartLoading builds the POST and queues it on the shared VolleyManager, and
 * onStopLoading cancels through the same manager. The answer reaches onResponse or
 * onErrorResponse, and each of them calls deliverResult once.
 */
package app.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.content.Loader;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import app.common.AppUtils;
import app.common.UrlConfig;
import app.common.VolleyManager;

public class UploadScanInvoiceLoader extends Loader<Map<Integer, Object>>
        implements Response.ErrorListener, Response.Listener<String> {

    private VolleyManager queue;
    /**
     * The keys "did" and "list" feed the POST body, while "type" is only echoed back in the
     * result.
     */
    private Bundle args;

    public UploadScanInvoiceLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    private StringRequest buildRequest() {
        Log.d("UploadScanInvoiceLoader", "getRequest invoked!!");
        StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/receipt/api/invUpload", this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("os", "android");
                params.put("ver", "1.1");
                final String template = UrlConfig.urlTemplate;
                params.put("a1", AppUtils.encodeWithFormat(template, AppUtils.getUid(getContext())));
                params.put("a2", AppUtils.encodeWithFormat(template, args.getString("did")));
                params.put("a3", AppUtils.encodeWithFormat(template, args.getString("list")));
                return params;
            }
        };
        // A 5000 ms timeout with no retries, and responses are not cached.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        request.setShouldCache(false);
        request.setTag("_tag_volley");

        return request;
    }

    /**
     * Key 0 holds "connect_error" and key 1 the error text.
     */
    private void deliverError(String code, String body) {
        Map<Integer, Object> rs = new HashMap<>();
        rs.put(0, code);
        rs.put(1, body);
        deliverResult(rs);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.w("UploadScanInvoiceLoader", error.getMessage(), error);
        deliverError("connect_error", error.toString());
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
        Log.d("UploadScanInvoiceLoader", "response : " + response);
        Map<Integer, Object> rs = new HashMap<>();
        rs.put(0, response);
        // Key 2 returns the caller's "type", or 0 if args lacks it. Key 1 is left unset on
        // success, unlike in the error map.
        rs.put(2, args.getInt("type"));
        deliverResult(rs);
    }
}
