/*
 * Fetches the home screen content with one GET, keeps a copy of the raw reply, and turns its
 * "loto" section into banners, a news card and the prize text. onStartLoading shows a refreshing
 * toast and queues the request. onResponse saves the reply through AppUtils.saveMainInfo before
 * parsing. onErrorResponse parses the last saved reply instead, so the screen can still be filled
 * when the fetch fails. parseLoto drives parseMedia and parseNews, and it also updates the stored
 * prize string when the server's prize version is newer.
 */
package app.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.loader.content.Loader;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.common.JsonObjectRequest;
import com.norrator.tonii.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppUtils;
import app.common.Logger;
import app.common.VolleyManager;
import app.invoice.FunctionCardData;
import app.invoice.ViewerConfig;

/**
 * Load main ui
 */
public class MainActivityLoader
        extends Loader<Map<Integer, Object>>
        implements Response.Listener<JSONObject>, Response.ErrorListener {

    public MainActivityLoader(Context context) {
        super(context);
    }

    /**
     * "loto", its "media" array and its "prize" string are required; a missing one throws to the
     * caller. "news" is optional and yields null at key 2. The result uses keys 1 to 3 and has no
     * key 0.
     */
    private Map<Integer, Object> parseLoto(JSONObject response) throws JSONException {
        JSONObject loto = response.getJSONObject("loto");
        List<ViewerConfig> mediaList = parseMedia(loto.getJSONArray("media"));
        FunctionCardData news;
        try {
            news = parseNews(loto.getJSONArray("news"));
        } catch (JSONException ignored) {
            news = null;
        }
        String prize = loto.getString("prize");
        Logger.verbose("MainActivityLoader", "uniformInvoice --> " + prize);
        // The version is the integer before the first "&" in prize; for "12&..." it is 12.
        int version = Integer.valueOf(prize.substring(0, prize.indexOf("&")));
        Logger.verbose("MainActivityLoader", "prize version : " + prize.substring(0, prize.indexOf("&")));
        // Only a strictly newer version overwrites the stored version and prize. With 11 stored, a
        // received 12 saves both, while a received 11 or lower leaves them unchanged. apply writes
        // asynchronously.
        if (AppUtils.getPrizeVersion(getContext()) < version) {
            final SharedPreferences preferences = getContext().getSharedPreferences("invoicedata", Context.MODE_PRIVATE);
            preferences.edit().putInt("_prize_version", version)
                    .putString("_prize__", prize).apply();
        }
        Map<Integer, Object> data = new HashMap<>();
        data.put(1, mediaList);
        data.put(2, news);
        data.put(3, prize);
        return data;
    }

    /**
     * GET with an empty parameter map, a 5000 ms timeout, no retries and no Volley cache.
     */
    private JsonObjectRequest buildRequest() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "https://data.example/xja_show?t=newand&os=and&v=19",
                new HashMap<>(), this, this);
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        request.setShouldCache(false);
        request.setTag("_tag_volley");
        return request;
    }

    /**
     * Builds one card holding every valid news item, with an empty header. Each item needs "img",
     * "text" and "con"; an item missing one is logged and skipped, and the others are kept. "url"
     * falls back to "" and "size" to "40x40".
     */
    private FunctionCardData parseNews(JSONArray array) {
        FunctionCardData data = new FunctionCardData(FunctionCardData.DEFAULT_TYPE);
        data.setHeader("");
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject newsObj = array.getJSONObject(i);
                String picture = newsObj.getString("img");
                String header = newsObj.getString("text");
                String url;
                try {
                    url = newsObj.getString("url");
                } catch (Exception ex) {
                    Logger.debug("MainActivityLoader", "no url to newsItem");
                    url = "";
                }
                String content = newsObj.getString("con");
                String size = "40x40";
                try {
                    size = newsObj.getString("size");
                } catch (Exception ex) {
                    Logger.debug("MainActivityLoader", "no size to newsItem");
                }
                data.addNewsItem(picture, header, url, size, content);
            } catch (JSONException e) {
                Logger.errorWithCause("MainActivityLoader", e.getMessage(), e);
            }
        }
        return data;
    }

    /**
     * Returns the entries to show, in server order. Each entry needs "con", "text", "id", "url",
     * "src" and "type", or it is dropped silently. "if" is optional; without it the condition
     * stays as ViewerConfig sets it.
     */
    private List<ViewerConfig> parseMedia(JSONArray array) {
        List<ViewerConfig> rs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject el = array.getJSONObject(i);
                ViewerConfig config = new ViewerConfig("default");
                config.setAction(el.getString("con"));
                config.setDescription(el.getString("text"));
                config.setId(el.getInt("id"));
                config.setUrl(el.getString("url"));
                config.setSource(el.getString("src"));
                config.setType(el.getString("type"));
                try {
                    config.setCondition(el.getString("if"));
                } catch (JSONException ign) {
                }
                // The network, uid and bar code states are queried again for each element, not
                // once per list.
                boolean isNet = AppUtils.isNetworkAvailable(getContext())
                        , isMember = AppUtils.hasUid(getContext())
                        , isBarCodeGet = AppUtils.hasBarCode(getContext());
                String type = config.getType()
                        , condition = config.getCondition();
                Logger.debug("MainActivityLoader", "isMember ? " + isMember);
                Logger.debug("MainActivityLoader", "isBarCodeGet ? " + isBarCodeGet);
                Logger.debug("MainActivityLoader", "condition : >" + condition + "<");

                // The first matching branch wins. A "web" entry without network is dropped
                // whatever its condition. Otherwise, a known condition adds the entry only when
                // its state matches, a null condition adds it, and an unknown or unmet condition
                // drops it. For example, "ismember" for a user without a uid reaches the last
                // branch.
                if (type.equals("web") && !isNet) { // no net
                    Logger.debug("MainActivityLoader", "6--> " + type + "/" + condition);
                } else if (condition != null && condition.equals("ismember") && isMember) {
                    rs.add(config);
                    Logger.debug("MainActivityLoader", "1--> isMember " + config.getDescription());
                } else if (condition != null && condition.equals("notmember") && !isMember) {
                    rs.add(config);
                    Logger.debug("MainActivityLoader", "2--> isNotMember " + config.getDescription());
                } else if (condition != null && condition.equals("barcode_on") && isBarCodeGet) {
                    rs.add(config);
                    Logger.debug("MainActivityLoader", "3--> isBarCodeGet " + config.getDescription());
                } else if (condition != null && condition.equals("barcode_off") && !isBarCodeGet) {
                    rs.add(config);
                    Logger.debug("MainActivityLoader", "4--> isNotBarCodeGet " + config.getDescription());
                } else if (condition == null) {
                    Logger.debug("MainActivityLoader", "5--> noCondition " + config.getDescription());
                    rs.add(config);
                } else {
                    Logger.debug("MainActivityLoader", "7--> notAdd " + config.getDescription());
                }
                Logger.debug("MainActivityLoader", "=================");
            } catch (JSONException ignored) {

            }
        }
        return rs;
    }

    @Override
    public void onResponse(JSONObject response) {
        Logger.debug("MainActivityLoader", "onResponse : " + response.toString());
        // The success toast shows before parsing, and the raw reply is saved even if parseLoto
        // then throws.
        Toast.makeText(getContext(), getContext().getString(R.string.msg_latest_data_updated), Toast.LENGTH_SHORT).show();
        AppUtils.saveMainInfo(getContext(), response.toString());
        try {
            deliverResult(parseLoto(response));
        } catch (JSONException e) {
            Logger.error("MainActivityLoader", e.getMessage());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            Toast.makeText(getContext(), getContext().getString(R.string.msg_update_fail), Toast.LENGTH_SHORT).show();
            // Falls back to the reply saved by the last success. Any failure reading or parsing it
            // is logged, and nothing is delivered.
            JSONObject response = AppUtils.getMainInfo(getContext());
            Logger.verbose("MainActivityLoader", "response : " + response);
            deliverResult(parseLoto(response));

        } catch (Exception e) {
            Logger.error("MainActivityLoader", e.getMessage());
        }
    }

    @Override
    protected void onStartLoading() {
        // Every start, including a forced reload through onForceLoad, shows this toast and sends a
        // new request.
        Toast.makeText(getContext(), getContext().getResources().getString(R.string.label_refreshing), Toast.LENGTH_SHORT).show();
        VolleyManager.getInstance(getContext())
                .addToRequestQueue(buildRequest());
    }

    @Override
    protected void onForceLoad() {
        // The refresh menu item fetches the home data again; before the first start, starting does.
        if (isStarted()) onStartLoading();
    }
}
