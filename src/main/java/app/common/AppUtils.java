/*
 * Static helpers for an Android app that keep account, store and push-token values in
 * SharedPreferences, check eight-digit invoice numbers against a compact prize-data string, open
 * other apps or web pages through intents, post a push registration with Volley, and hand out
 * fixed HTML page templates. Most readers and writers share three preference files: "myData" for
 * account, barcode and token values, "invoicedata" for prize data, expiry times, ad id and main
 * info, and "_invoice_app_review" for the last review time. Prize checking starts in
 * checkPrizeResult or getPrizeMessage, which split the prize data into a latest and a previous
 * draw and pass the groups of whichever draw fits the invoice period to matchPrizeTier.
 * registerToken records the token as last-posted before sending, and its response and error
 * handlers reset that record to empty on failure. The only static field, lastBrightness, is shared
 * by every toggleBrightness call.
 */
package app.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.norrator.tonii.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import app.invoice.Invoice;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

public class AppUtils {

    /**
     * Like the other getters on "myData", this returns "" rather than null when the key has never
     * been written.
     */
    public static String getEmail(Context context) {
        return context.getSharedPreferences("myData", Context.MODE_PRIVATE).getString("email", "");
    }

    public static String getName(Context context) {
        return context.getSharedPreferences("myData", Context.MODE_PRIVATE).getString("name", "");
    }

    /**
     * Returns the stored prize-data string, or the built-in default when "_prize__" is absent, and
     * null for a null context. The default has the layout the parsers expect: two draws joined by
     * "#", each a "/"-separated header followed by "@"-separated prize groups.
     */
    private static String readPrizeData(Context context) {
        if (context != null) {
            return context.getSharedPreferences("invoicedata", Context.MODE_PRIVATE).getString("_prize__", "150&105/1/2/105-4-6/105-7-5/461B7E/FCDFFF/6C2DC7/white@a:51730[762]@b:67442[563]@c:11036[956]/55794[786]/62610[317]@d:[079]#104/11/12/105-2-6/105-5-5/C11B17/FFF8C6/E55451/white@a:91605[081]@b:38187[237]@c:93749[881]/29592[686]/68783[835]@d:[076]/[313]/[056]");
        }
        return null;
    }

    /**
     * Gives 0 both when the key is missing and when the context is null, so callers cannot tell
     * those cases apart.
     */
    public static int getPrizeVersion(Context context) {
        if (context != null) {
            return context.getSharedPreferences("invoicedata", Context.MODE_PRIVATE).getInt("_prize_version", 0);
        }
        return 0;
    }

    /**
     * Minimal DOM wrapper. A root node holds an unparsed stream and parses it on getChild, while
     * each node returned by getChild wraps an Element and searches below it. A node whose lookup
     * failed has a null element, so countChildren gives 0 and getText gives null, which lets
     * lookups chain without null checks.
     */
    private static class XmlNode {
        /**
         * Read only by getChild on a root node; parsing consumes it, so a second getChild on the
         * same root fails to parse and returns an empty node.
         */
        InputStream stream;

        private Element element = null;
        /**
         * Picks the branch in getChild: true searches inside element, false parses stream.
         */
        private boolean fromElement = false;

        public XmlNode() {
        }

        public XmlNode(InputStream stream) {
            this.stream = stream;
        }

        /**
         * getElementsByTagName matches every descendant with that tag, not only direct children,
         * so nested elements of the same name are counted too.
         */
        public int countChildren(String tag) {
            if (element != null)
                return element.getElementsByTagName(tag).getLength();
            return 0;
        }

        /**
         * Returns the num-th descendant with the given tag in document order; any exception during
         * parsing or lookup yields a fresh empty node instead of propagating.
         */
        public XmlNode getChild(String tag, int num) {
            XmlNode node = new XmlNode();
            try {
                if (fromElement) {
                    node.markAsElement();
                    // When num is past the end, item returns null and the child ends up with a
                    // null element rather than throwing.
                    node.setElement((Element) element.getElementsByTagName(tag).item(num));
                } else {

                    // The whole document is built on each call just to pick one element.
                    DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = dBuilder.parse(new InputSource(stream));
                    // normalize merges adjacent text nodes, so getText's first child holds an
                    // element's full text.
                    doc.getDocumentElement().normalize();
                    Node target = doc.getElementsByTagName(tag).item(num);
                    // If the tag is absent, target is null and getNodeType throws, which the catch
                    // below turns into an empty node.
                    if (target.getNodeType() == Node.ELEMENT_NODE) {
                        node.markAsElement();
                        node.setElement((Element) target);
                    }
                }
            } catch (Exception ex) {
                node = new XmlNode();
            }
            return node;
        }

        public String getText() {
            if (element == null)
                return null;

            // Returns the value of the first child node, e.g. "StoreID" for <key>StoreID</key>; an
            // element with no child nodes makes item(0) null, and that NullPointerException is not
            // caught here.
            return element.getChildNodes().item(0).getNodeValue();
        }

        protected void markAsElement() {
            fromElement = true;
        }

        protected void setElement(Element e) {
            element = e;
        }
    }

    /**
     * Returns two characters drawn from the 62-character alphabet below. fillUrlPlaceholders puts
     * one such token in front of each encoded value, so anything reading those URLs has to drop
     * the first two characters before decoding.
     */
    public static String randomToken() {
        final String AB = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890abcdefghijklmnopqrstuvwxyz";
        Random rnd = new Random();

        StringBuilder sb = new StringBuilder();
        while (sb.length() < 2) { // length of the random string.
            // nextFloat lies in [0,1), so the index runs from 0 to 61 and never reaches
            // AB.length(); for example 0.5 * 62 = 31 selects '6'.
            sb.append(AB.charAt((int) (rnd.nextFloat() * AB.length())));
        }

        return sb.toString();
    }


    /**
     * Builds a CacheInfo from the JSON saved by saveStoreData under id + "_v2"; every field starts
     * as "", so a missing entry gives all-empty values. Fields are read in the order storeid, id,
     * shop, storeName, and a JSONException on a missing key stops the remaining reads:
     * {"storeid":"S1","shop":"X"} gives storeId "S1", while sellerNumber and shopName stay ""
     * because "id" is read before "shop".
     */
    public static CacheInfo loadStoreInfo(Context ctx, String id) {
        CacheInfo cacheInfo = new CacheInfo();

        SharedPreferences pref = ctx.getSharedPreferences("myData", Context.MODE_PRIVATE);
        String sellerNumber = "";
        String storeName = "";
        String storeId = "";
        String shopName = "";
        String raw = pref.getString(id + "_v2", "");
        if (!raw.isEmpty()) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(raw);
                storeId = obj.getString("storeid");
                sellerNumber = obj.getString("id");
                shopName = obj.getString("shop");
                // Only storeName is guarded with has(), so entries without it still load the other
                // three fields.
                if (obj.has("storeName")) {
                    storeName = obj.getString("storeName");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        cacheInfo.setSellerNumber(sellerNumber);
        cacheInfo.setStoreId(storeId);
        cacheInfo.setStoreName(storeName);
        cacheInfo.setShopName(shopName);

        return cacheInfo;
    }

    public static String getUid(Context context) {
        return context.getSharedPreferences("myData", Context.MODE_PRIVATE).getString("uid", "");
    }

    public static String getCardEncrypt(Context context) {
        return context.getSharedPreferences("myData", Context.MODE_PRIVATE).getString("cardEncrypt", "");
    }

    public static String getBarCode(Context context) {
        return context.getSharedPreferences("myData", Context.MODE_PRIVATE).getString("barCode", "");
    }

    public static String getMobile(Context context) {
        return context.getSharedPreferences("myData", Context.MODE_PRIVATE).getString("mobile", "");
    }

    /**
     * Flattens one level of a JSONObject into a map: nested arrays and objects become their JSON
     * text, other values (strings, numbers, booleans, JSONObject.NULL) are stored as they are.
     */
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The whole object's text goes in first, so a key named "jsonStr" in the object overwrites
        // it inside the loop.
        map.put("jsonStr", json.toString());
        try {
            // names() returns null for an object with no keys; the resulting exception is caught
            // below, leaving a map that holds only "jsonStr".
            JSONArray names = json.names();
            for (int i = 0; i < names.length(); i++) {
                String name = names.getString(i);
                String extypeName = json.get(name).getClass().getSimpleName();
                // The test compares simple class names, so values whose class is named JSONArray
                // or JSONObject are stored via toString.
                if (extypeName.equals("JSONArray") == true || extypeName.equals("JSONObject") == true)
                    map.put(name, json.get(name).toString());
                else
                    map.put(name, json.get(name));
            }
        } catch (Exception ex) {
            // A failure partway through keeps the entries already added.
            ex.printStackTrace();
        }
        return map;
    }

    /**
     * Returns 0 when the invoice number is not 10 characters or its digits are not exactly eight.
     * Otherwise it returns a tier from matchPrizeTier when the invoice month is a month of the
     * latest or previous draw, and -1 or -2 by the date rules below. prizeData must contain a "#"
     * and numeric header fields, or the array indexing or Integer.valueOf throws.
     */
    public static int checkPrizeResult(Invoice inv, final String prizeData) {

        if (inv.getNumber().length() == 10) {
            String digits = inv.getNumberDigits();

            // Exactly eight digits also keeps matchPrizeTier's substring(5, 8) in range.
            boolean numCheck = (digits != null && digits.matches("^\\d{8}$"));

            if (numCheck) {
                // splits[0] is the latest draw and splits[1] the previous one; each draw is a
                // "/"-separated header (first field, first month, last month, then more fields)
                // followed by "@"-separated prize groups.
                String[] splits = prizeData.split("#");
                String latestDraw = splits[0];
                String previousDraw = splits[1];
                splits = latestDraw.split("@");
                String[] header = splits[0].split("/");
                // The greedy ".+&" drops everything up to the last '&', so a first header field
                // "150&105" gives openyear 105; a field without '&' is parsed whole.
                int openyear = Integer.valueOf(header[0].replaceAll(".+&", ""));
                int firstmonth = Integer.valueOf(header[1]);
                int lastmonth = Integer.valueOf(header[2]);


                String[] splits1 = previousDraw.split("@");
                header = splits1[0].split("/");
                int firstmonth1 = Integer.valueOf(header[1]);
                int lastmonth1 = Integer.valueOf(header[2]);


                Calendar calendar = Calendar.getInstance();
                // Subtracting 1911 puts the current year on the same scale as inv.getYear(); in
                // 2024 thisyear is 113.
                int thisyear = calendar.get(Calendar.YEAR) - 1911;

                int invmonth = Integer.valueOf(inv.getPeriod());
                int invyear = Integer.valueOf(inv.getYear());

                // An invoice from this year or last year whose month is either month of the latest
                // draw is checked against the latest groups; if both draws list the same month,
                // the latest draw wins.
                if ((thisyear == invyear || thisyear == invyear + 1) && (invmonth == firstmonth || invmonth == lastmonth)) {
                    return matchPrizeTier(digits, splits);
                } else if ((thisyear == invyear || thisyear == (invyear + 1)) && (invmonth == firstmonth1 || invmonth == lastmonth1)) {
                    return matchPrizeTier(digits, splits1);
                } else if (invyear >= thisyear) {
                    if (invmonth <= lastmonth && (invmonth > 2 || lastmonth < 10) && !(invmonth == 3 && lastmonth == 12)) {
                        return -2;
                    }
                    return -1;
                } else if (invyear == thisyear - 1 && openyear == thisyear - 1 && invmonth > lastmonth) {
                    return -1;
                } else {
                    return -2;
                }
            }
        }
        // Also reached when the number has 10 characters but its digit part is not eight digits.
        return 0;
    }

    /**
     * TextUtils.isEmpty is true for null and "", and getBarCode returns "" for a missing key, so a
     * barcode that was never saved counts as absent.
     */
    public static boolean hasBarCode(Context context) {
        return (!TextUtils.isEmpty(getBarCode(context)));
    }

    /**
     * Same rule as hasBarCode, applied to the "uid" key.
     */
    public static boolean hasUid(Context context) {
        return (!TextUtils.isEmpty(getUid(context)));
    }

    /**
     * Encodes to UTF-8 bytes and decodes them again; for ordinary text the result equals the
     * input. A null str makes getBytes throw inside the try, so null is returned.
     */
    public static String toUtf8(String str) {
        try {
            str = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (Exception ex) {
        }

        return str;
    }

    /**
     * True only when the ConnectivityManager exists and reports an active network that is
     * connected; a missing service or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        final
        ConnectivityManager mgrConn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgrConn != null) {
            return mgrConn.getActiveNetworkInfo() != null && mgrConn
                    .getActiveNetworkInfo().isConnected();
        }
        return false;
    }

    /**
     * Uses the same draw selection as checkPrizeResult, but on a bare number and with a text
     * result. It returns "notyet" when the number is not eight characters long, when the period
     * fits neither draw, or when the tier has no message; it returns "not" for tier 0 and a fixed
     * prize message otherwise. Only the length of nums1 is checked before matchPrizeTier reads its
     * last three characters.
     */
    public static String getPrizeMessage(String nums1, String invmonth1, String day, String invyear, String prizeData) {
        if (nums1.length() != 8) return "notyet";

        String ret = "";

        int invmonth = Integer.valueOf(invmonth1);
        int invyear1 = Integer.valueOf(invyear);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Same year scale as in checkPrizeResult, so 2024 gives 113.
        int thisyear = calendar.get(Calendar.YEAR) - 1911;

        String[] splits = prizeData.split("#");
        String latestDraw = splits[0];
        String previousDraw = splits[1];
        splits = latestDraw.split("@");
        String[] header = splits[0].split("/");
        int firstmonth = Integer.valueOf(header[1]);
        int lastmonth = Integer.valueOf(header[2]);

        String[] splits1 = previousDraw.split("@");
        header = splits1[0].split("/");
        int firstmonth1 = Integer.valueOf(header[1]);
        int lastmonth1 = Integer.valueOf(header[2]);

        int prizezone = 0;
        // Branches run in the order this-year latest, this-year previous, last-year latest,
        // last-year previous. For example, with thisyear 113 and a latest draw covering months 1
        // and 2, invoice 112/2 is matched against the latest groups through the third branch.
        if ((thisyear == invyear1) && (invmonth == firstmonth || invmonth == lastmonth)) {
            prizezone = matchPrizeTier(nums1, splits);
        } else if ((thisyear == invyear1) && (invmonth == firstmonth1 || invmonth == lastmonth1)) {
            prizezone = matchPrizeTier(nums1, splits1);
        } else if ((thisyear == invyear1 + 1) && (invmonth == firstmonth || invmonth == lastmonth)) {
            prizezone = matchPrizeTier(nums1, splits);
        } else if ((thisyear == invyear1 + 1) && (invmonth == firstmonth1 || invmonth == lastmonth1)) {
            prizezone = matchPrizeTier(nums1, splits1);
        } else {
            return "notyet";
        }

        // Tier codes follow matchPrizeTier: 1 for group d, 3 to 8 for a group-c match on 3 to 8
        // trailing digits, and 9 and 10 for full matches in groups b and a. Any other code, such
        // as 2, returns "notyet".
        if (prizezone != 0) {
            if (prizezone == 1) {
                ret = "中增開六獎 2 百元";
            } else if (prizezone == 3) {
                ret = "中六獎 2 百元";
            } else if (prizezone == 4) {
                ret = "中五獎 1 千元";
            } else if (prizezone == 5) {
                ret = "中四獎 4 千元";
            } else if (prizezone == 6) {
                ret = "中三獎 1 萬元";
            } else if (prizezone == 7) {
                ret = "中二獎 4 萬元";
            } else if (prizezone == 8) {
                ret = "中頭獎 20 萬元";
            } else if (prizezone == 9) {
                ret = "中特獎 200 萬元";
            } else if (prizezone == 10) {
                ret = "中特別獎1,000 萬元";
            } else {
                return "notyet";
            }
        } else {
            ret = "not";
        }

        return ret;
    }

    /**
     * Clears the saved last-posted token unless the response JSON has status "ok". A body that is
     * not JSON or lacks "status" throws JSONException, which is ignored, so the value written by
     * getParams stays.
     */
    private static void onRegisterResponse(Context context, String response) {
        Logger.debug("registerToken", "onResponse : " + response);
        try {
            JSONObject data = new JSONObject(response);
            String status = data.getString("status");
            if (!status.equals("ok")) {
                AppUtils.saveFcmTokenLastPost(context, "");
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Any network or server error clears the last-posted token that getParams wrote before
     * sending.
     */
    private static void onRegisterError(Context context, VolleyError error) {
        Logger.error("registerToken", "onErrorResponse : " + error.getMessage());
        AppUtils.saveFcmTokenLastPost(context, "");
    }

    /**
     * Returns the prize tier of an eight-digit number for one draw. prizeline[0] is the draw
     * header; the rest are groups such as "a:12345[678]", "c:11111[222]/33333[444]" and "d:[555]",
     * each a group letter, a colon, five leading digits and the last three digits in brackets.
     * Result: 10 for a full match in a, 9 in b, 1 for a bracket match in d, 3 + n for the first c
     * entry with matching bracket whose leading digits agree on their last n, and 0 otherwise.
     */
    private static int matchPrizeTier(String tocheck, String[] prizeline) {

        // Characters 5 to 7 are the last three digits; callers make sure the number has eight
        // characters.
        String lastThree = tocheck.substring(5, 8);
        String foundGroup = "";
        // flatten the prize groups into "/"-separated entries, each prefixed with its group letter
        String entries = "";
        // Example: groups "c:11111[222]/33333[444]" and "d:[555]" become
        // "/c:11111[222]/c:33333[444]/d:[555]". The first piece of each group already carries its
        // letter, and later pieces get the letter prepended.
        for (int ii = 1; ii < prizeline.length; ii++) {

            String[] numbers = prizeline[ii].split("/");
            for (int i = 0; i < numbers.length; i++) {
                if (i == 0)
                    entries += ("/" + numbers[i]);
                else
                    entries += ("/" + prizeline[ii].charAt(0) + ":" + numbers[i]);
            }
        }
        // The leading "/" makes element 0 empty, which is why the loop below starts at 1.
        prizeline = entries.split("/");

        boolean matched = false;
        int matchnum = 0;
        for (int ii = 1; ii < prizeline.length; ii++) {
            // Only entries whose brackets hold exactly the last three digits are considered; the
            // group letter decides what else is needed.
            if (prizeline[ii].contains("[" + lastThree + "]")) {

                // A d entry is taken directly only while nothing has matched yet. Once matched is
                // true, every entry goes through the digit comparison, where a d entry passes none
                // of the group tests.
                if (matched || (!prizeline[ii].startsWith("d"))) {
                    matchnum = 0;
                    // Compares entry characters 6 down to 2 with number characters 4 down to 0 and
                    // stops at the first difference, so matchnum counts how many of the five
                    // leading digits agree, counting from the right. For number 12345678 and entry
                    // "c:99345[678]", 5, 4 and 3 agree and 9 differs from 2, giving matchnum 3 and
                    // tier 6.
                    for (int iii = 6; iii >= 2; iii--) {

                        if (prizeline[ii].charAt(iii) == tocheck.charAt(iii - 2)) {
                            matchnum++;
                        } else {
                            break;
                        }
                    }
                    // matchnum >= 0 always holds, so the first c entry with the right brackets is
                    // accepted whatever its leading digits, and the loop stops there; groups a and
                    // b need all five leading digits.
                    if (matchnum >= 0 && prizeline[ii].startsWith("c") && !matched) {
                        matched = true;
                        foundGroup = "c";
                        break;
                    } else if (prizeline[ii].startsWith("a") && matchnum == 5) {
                        matched = true;
                        foundGroup = "a";
                        break;
                    } else if (prizeline[ii].startsWith("b") && matchnum == 5) {
                        matched = true;
                        foundGroup = "b";
                        break;
                    }
                } else {
                    // There is no break here, so later entries are still examined; a d entry that
                    // follows leaves foundGroup as "d".
                    matched = true;
                    foundGroup = "d";
                }
            }
        }

        int t = 0;
        switch (foundGroup) {
            case "a":
                t = 10; //特別獎
                break;
            case "b":
                t = 9; //特獎
                break;
            case "d":
                t = 1; //增開六獎
                break;
            default:
                // Group c maps matchnum 0 to 5 onto tiers 3 to 8; with no match the value computed
                // here is discarded below.
                t = matchnum + 3;
                break;
        }
        // matched stays false when no entry held the last three digits, or when only a or b
        // entries did and without all five leading digits.
        if (matched) {
            return t;
        }

        return 0;

    }

    /**
     * getLaunchIntentForPackage returns null when the package is absent or has no launcher entry,
     * and then nothing happens.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void openFacebookPage(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES).versionCode;
            if (versionCode >= 3002850) {
                intent.setData(Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/examplepage"));
                context.startActivity(intent);
            } else {
                intent.setData(Uri.parse("fb://page/" + "examplepage"));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Reached when the package is missing and also when starting the app link fails, since
            // this catch takes every Exception.
            intent.setData(Uri.parse("https://www.facebook.com/examplepage"));
            context.startActivity(intent);
        }
    }

    /**
     * Same app check as openFacebookPage, but below the version threshold the app gets the plain
     * URL instead of a page link.
     */
    public static void openFacebookUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES).versionCode;
            if (versionCode >= 3002850) {
                intent.setData(Uri.parse("fb://facewebmodal/f?href=" + url));
                context.startActivity(intent);
            } else {
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Facebook app not installed: open the plain URL
            intent.setData(Uri.parse(url));
            // Only a missing app leads to the plain URL; other failures, such as no activity for
            // the link, are dropped by the next catch.
            context.startActivity(intent);
        } catch (Exception e) {
            //do nothing
        }

    }

    /**
     * The market: scheme is tried first; if no activity handles it, the same intent is reused with
     * the web store URL.
     */
    public static void openMarket(Context context, String id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=" + id));
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            String link = "https://play.google.com/store/apps/details?id=" + id;
            intent.setData(Uri.parse(link));
            context.startActivity(intent);
        }
    }

    /**
     * vnd.youtube: is tried first, and the watch URL is the fallback when no activity handles it.
     */
    public static void openYoutube(Context context, String vid) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("vnd.youtube://" + vid));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            String link = "https://www.youtube.com/watch?v=" + vid;
            intent.setData(Uri.parse(link));
            context.startActivity(intent);
        }
    }

    /**
     * Queues a POST whose form fields are built by getParams when Volley sends the request, so
     * they hold the values current at send time. The token is recorded as last-posted before the
     * reply arrives, and onRegisterError or onRegisterResponse resets it to "" when the post fails
     * or the server does not answer "ok".
     */
    public static void registerToken(final Context context) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://push-service.example/fcmreg",
                response -> onRegisterResponse(context, response),
                error -> onRegisterError(context, error)) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url
                Map<String, String> params = new HashMap<String, String>();
                // a1, a2 and a3 are each Base64-encoded and placed into this template by
                // encodeWithFormat.
                final String key = UrlConfig.urlTemplate;
                params.put("os", "android");
                params.put("ver", "1.1");
                params.put("app", "itonii");
                String uid = getUid(context);
                // Empty ids are replaced by fixed markers, so a1 and a2 are never empty; a3 is
                // empty when no FCM token is stored, since encodeWithFormat returns "" for empty
                // text.
                if (uid.isEmpty()) uid = "no_member";
                params.put("a1", encodeWithFormat(key, uid));

                String did = getAdId(context);
                if (did.isEmpty()) did = "no_did";
                params.put("a2", encodeWithFormat(key, did));

                params.put("a4", "1");

                // Spaces in the model name become underscores, e.g. "Model X 2" becomes
                // "Model_X_2".
                params.put("a5", Build.MODEL.replaceAll(" ", "_"));
                params.put("a6", Build.VERSION.RELEASE);

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                // Defaults to true, so a user who never changed the setting is reported as "1".
                boolean pushes = pref.getBoolean("checkbox_preference_pushes", true);
                params.put("a7", (pushes ? "1" : "0")); // user push status code(0:closed, 1:opened)

                String fcmToken = getFcmToken(context);
                // Saved before the request goes out; the response handlers clear it on failure.
                AppUtils.saveFcmTokenLastPost(context, fcmToken); // save

                params.put("a3", encodeWithFormat(key, fcmToken));

                return params;
            }

        };

        VolleyManager.getInstance(context).addToRequestQueue(strReq);

    }

    /**
     * Replaces four placeholder words in contentUrl with the ad id, uid, FCM token and saved
     * barcode. Each value is Base64-encoded, URL-encoded and prefixed by a fresh two-character
     * randomToken, while an empty or null value just removes its placeholder. Every occurrence of
     * a placeholder gets the same replacement, since replaceAll runs once per field.
     */
    public static String fillUrlPlaceholders(Context context, String contentUrl) {
        Logger.verbose("dev", "contentUrl-1 : " + contentUrl);
        String did = getAdId(context);
        String uid = getUid(context);
        String token = getFcmToken(context);
        String carry = getSavedBarCode(context);
        String encoded = null;
        String newContent = contentUrl;
        try {
            // did
            if (did != null && !did.isEmpty()) {
                // Base64.DEFAULT wraps long output and ends with a newline; trim drops only outer
                // whitespace, and URLEncoder then escapes '+', '/', '=' and any inner line break.
                // The result holds only letters, digits and '%' escapes, so replaceAll finds no
                // '$' group references in it.
                encoded = Base64.encodeToString(did.getBytes("UTF-8"), Base64.DEFAULT).trim();
                encoded = URLEncoder.encode(encoded, "UTF-8");
                // Example: did "ab" encodes to "YWI=", then "YWI%3D", and with token "Qx" the
                // placeholder becomes "QxYWI%3D".
                newContent = newContent.replaceAll("itoniiurlpatchdid", randomToken() + encoded);
            } else {
                newContent = newContent.replaceAll("itoniiurlpatchdid", "");
            }
            // uid
            if (uid != null && !uid.isEmpty()) {
                encoded = Base64.encodeToString(uid.getBytes("UTF-8"), Base64.DEFAULT).trim();
                encoded = URLEncoder.encode(encoded, "UTF-8");
                newContent = newContent.replaceAll("itoniiurlpatchuid", randomToken() + encoded);
            } else {
                newContent = newContent.replaceAll("itoniiurlpatchuid", "");
            }
            // fcm
            if (token != null && !token.isEmpty()) {
                encoded = Base64.encodeToString(token.getBytes("UTF-8"), Base64.DEFAULT).trim();
                encoded = URLEncoder.encode(encoded, "UTF-8");
                newContent = newContent.replaceAll("itoniiurlpatchfcm", randomToken() + encoded);
            } else {
                newContent = newContent.replaceAll("itoniiurlpatchfcm", "");
            }
            // carry
            if (carry != null && !carry.isEmpty()) {
                encoded = Base64.encodeToString(carry.getBytes("UTF-8"), Base64.DEFAULT).trim();
                encoded = URLEncoder.encode(encoded, "UTF-8");
                newContent = newContent.replaceAll("itoniiurlpatchcarry", randomToken() + encoded);
            } else {
                newContent = newContent.replaceAll("itoniiurlpatchcarry", "");
            }
        } catch (UnsupportedEncodingException ex) {
            // nop
        }
        Logger.verbose("dev", "contentUrl-2 : " + newContent);
        return newContent;
    }

    /**
     * Stores the token that getFcmToken, registerToken and fillUrlPlaceholders read; it is
     * separate from "fcm_token_last_post".
     */
    public static void saveFcmToken(Context ctx, String token) {
        SharedPreferences pref = ctx.getSharedPreferences("myData", Context.MODE_PRIVATE);
        pref.edit().putString("fcm_token", token).apply();
    }

    /**
     * Only NameNotFoundException counts as not installed; any other exception from getPackageInfo
     * propagates.
     */
    public static boolean isPackageInstalled(final Context context, final String pkg) {
        final PackageManager pm = context.getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Records the token last sent to the push server; registerToken's handlers set it to "" when
     * that post fails.
     */
    public static void saveFcmTokenLastPost(Context context, String token) {
        SharedPreferences pref = context.getSharedPreferences("myData", Context.MODE_PRIVATE);
        pref.edit().putString("fcm_token_last_post", token).apply();
    }

    /**
     * Shared by every window passed to toggleBrightness and written only when brightening, so a
     * restore uses the value saved by the latest brighten call, or 0 if none has happened in this
     * process.
     */
    private static float lastBrightness;

    public static void toggleBrightness(Window win) {
        WindowManager.LayoutParams lp = win.getAttributes();
        // A brightness of 1 or more is treated as full and restored; anything lower, including -1
        // for the system default, is saved and replaced by full brightness.
        if (lp.screenBrightness >= 1) {
            // restore
            lp.screenBrightness = lastBrightness;
        } else {
            // backup
            lastBrightness = lp.screenBrightness;
            // full
            lp.screenBrightness = 1;
        }

        // Changes to the LayoutParams take effect only when passed back through setAttributes.
        win.setAttributes(lp);
    }

    /**
     * Null contexts are ignored, matching getExpireTime1, which returns 0 in that case.
     */
    public static void saveExpireTime1(Context context, long time) {
        if (context != null) {
            context.getSharedPreferences("invoicedata", Context.MODE_PRIVATE).edit().putLong("_time_expire1", time).apply();
        }
    }

    public static int getLocalImageRes(String src) {
        int id = R.mipmap.ic_function;
        Logger.debug("TAG", "file : " + src);
        if (src.startsWith("local://")) {
            String tmp = src.substring(8);
            Logger.debug("TAG", "tmp : " + tmp);
            switch (tmp) {
                case "newsgift.png":
                    id = R.mipmap.ic_newsgift;
                    break;
                case "newsdownload.png":
                    id = R.mipmap.ic_newsdownload;
                    break;
                case "tv.png":
                    id = R.mipmap.ic_tv;
                    break;
                case "newsgreat.png":
                    id = R.mipmap.ic_newsgreat;
                    break;
                case "newsstart.png":
                    id = R.mipmap.ic_newsstart;
                    break;
                case "newsfb.png":
                    id = R.mipmap.ic_newsfb;
                    break;
                case "newsrepoter.png":
                    id = R.mipmap.ic_newsrepoter;
                    break;
                case "menu_map.png":
                    id = R.mipmap.ic_menu_map;
                    break;
            }
        }
        return id;
    }

    public static void saveExpireTime2(Context context, long time) {
        if (context != null) {
            context.getSharedPreferences("invoicedata", Context.MODE_PRIVATE).edit().putLong("_time_expire2", time).apply();
        }
    }

    /**
     * Returns "" for null or empty text; otherwise it Base64-encodes text in the default charset
     * and substitutes that for {0} in the MessageFormat template. With template "k={0}" and text
     * "ab" the result is "k=YWI="; trim removes the newline Base64.DEFAULT appends only when {0}
     * ends the template. Single quotes in the template act as MessageFormat quoting, not as
     * literal characters.
     */
    public static String encodeWithFormat(String template, String text) {
        if (TextUtils.isEmpty(text)) return "";

        Object[] params = new Object[]{android.util.Base64.encodeToString(text.getBytes(), android.util.Base64.DEFAULT)};
        return new MessageFormat(template).format(params).trim();
    }

    /**
     * Kept in its own preference file, "_invoice_app_review", apart from the other stored data.
     */
    public static void saveLastReviewTime(Context context, long time) {
        if (context != null) {
            context.getSharedPreferences("_invoice_app_review", Context.MODE_PRIVATE).edit().putLong("_review_last_review_time", time).apply();
        }
    }

    /**
     * Blanks the barcode and broadcasts a widget update so widgets can redraw.
     */
    public static void clearBarCode(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("myData", Context.MODE_PRIVATE);
        pref.edit().putString("barCode", "").apply();
        sendWidgetUpdate(ctx);
    }

    /**
     * Writes the three login values in one apply() so they change together, then notifies widgets.
     */
    public static void saveLoginData(Context ctx, String encrypt, String barcode, String mobile) {
        Logger.debug("Utility", "saveLoginData invoked(***/" + barcode + ")!!");
        SharedPreferences pref = ctx.getSharedPreferences("myData", Context.MODE_PRIVATE);
        pref.edit()
                .putString("cardEncrypt", encrypt)
                .putString("mobile", mobile)
                .putString("barCode", barcode).apply();
        sendWidgetUpdate(ctx);
    }

    /**
     * Only cardEncrypt is blanked; no widget update follows.
     */
    public static void clearCardEncrypt(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("myData", Context.MODE_PRIVATE);
        pref.edit().putString("cardEncrypt", "").apply();
    }

    public static void saveMainInfo(Context context, String resStr) {
        if (context != null) {
            context.getSharedPreferences("invoicedata", Context.MODE_PRIVATE).edit().putString("_main_info", resStr).apply();
        }
    }

    public static void clearMobile(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("myData", Context.MODE_PRIVATE);
        pref.edit().putString("mobile", "").apply();
    }

    /**
     * Writes all eight values in one batch; clearUserData later blanks only uid, email and name of
     * these.
     */
    public static void saveUserData(Context ctx, String mobile, String email, String name, String type, String uid, String token, String barcode, String cardEncrypt) {
        SharedPreferences pref = ctx.getSharedPreferences("myData", Context.MODE_PRIVATE);
        pref.edit()
                .putString("cardEncrypt", cardEncrypt)
                .putString("barCode", barcode)
                .putString("uid", uid)
                .putString("email", email)
                .putString("mobile", mobile)
                .putString("name", name)
                .putString("token", token)
                .putString("type", type)
                .apply();
        sendWidgetUpdate(ctx);
    }

    /**
     * mobile, barCode, cardEncrypt, token and type are left as they are, and no widget update is
     * sent.
     */
    public static void clearUserData(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("myData", Context.MODE_PRIVATE);
        pref.edit()
                .putString("uid", "")
                .putString("email", "")
                .putString("name", "")
                .apply();
    }

    /**
     * The "_v2" suffix matches loadStoreInfo, which reads the same key and expects storeid, id and
     * shop fields in the JSON.
     */
    public static void saveStoreData(Context ctx, String id, String json) {
        SharedPreferences pref = ctx.getSharedPreferences("myData", Context.MODE_PRIVATE);
        pref.edit().putString(id + "_v2", json).apply();
    }

    /**
     * Read from "invoicedata", not "myData"; "" when unset, which registerToken replaces with
     * "no_did".
     */
    public static String getAdId(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("invoicedata", Context.MODE_PRIVATE);
        return pref.getString("_adid", "");
    }

    /**
     * Builds a mailto: link to the service address with a subject made of the given subject, a
     * fixed label, the device model, the OS release and content, percent-encoded by Uri.encode.
     * When no app accepts it, the failure is logged and a short toast is shown.
     */
    public static void sendServiceMail(Context ctx, String subject, String content) {
        String yourEmailAddress = "service@app-site.example";
        String subjectEncoded = subject + "問題反應與建議" + Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + content;
        Uri uri = Uri.parse("mailto:" + yourEmailAddress + "?" + "&subject=" + Uri.encode(subjectEncoded));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        try {
            ctx.startActivity(intent);
        } catch (Exception ex) {
            Logger.warnWithCause("sendCustomServiceMail", ex.getMessage(), ex);
            Toast.makeText(ctx, "您的裝置不支援此操作", Toast.LENGTH_SHORT).show();
        }
    }

    public static String getSavedBarCode(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("myData", Context.MODE_PRIVATE);
        return pref.getString("barCode", "");
    }

    /**
     * Every method here that writes "barCode" (saveLoginData, saveUserData, clearBarCode) calls
     * this. setPackage keeps the broadcast inside this app, and the action string comes from the
     * key_widget_update resource.
     */
    private static void sendWidgetUpdate(Context context) {
        Intent widgetUpdateIntent = new Intent();
        widgetUpdateIntent.setAction(context.getResources().getString(R.string.key_widget_update));
        widgetUpdateIntent.setPackage(context.getPackageName());
        context.sendBroadcast(widgetUpdateIntent);
    }

    /**
     * Loads store/<name> from the assets as a Drawable; an empty name falls back to the
     * store_initID string resource, and a missing or unreadable asset gives null.
     * try-with-resources closes the stream in every case.
     */
    public static Drawable loadStoreIcon(Context context, String name) {
        Drawable retVal = null;
        if (name.isEmpty()) name = context.getString(R.string.store_initID);
        Logger.verbose("Utility", "filename : " + name);
        AssetManager am = context.getAssets();
        try (InputStream is = am.open("store/" + name)) {
            retVal = Drawable.createFromStream(is, null);
        } catch (IOException ioex) {
            retVal = null;
        }

        return retVal;
    }

    /**
     * Reads the same key as getCardEncrypt with the same default.
     */
    public static String getCardEncryptRaw(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("myData", Context.MODE_PRIVATE);
        return pref.getString("cardEncrypt", "");
    }

    /**
     * Reads string values under "_expire1" and "_expire2", keys separate from the long values that
     * saveExpireTime1 and saveExpireTime2 write; null when unset or when context is null.
     */
    public static String getExpire1(Context context) {
        return context != null ? context.getSharedPreferences("invoicedata", Context.MODE_PRIVATE).getString("_expire1", null) : null;
    }

    public static String getExpire2(Context context) {
        return context != null ? context.getSharedPreferences("invoicedata", Context.MODE_PRIVATE).getString("_expire2", null) : null;
    }

    public static String getFcmToken(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("myData", Context.MODE_PRIVATE);
        return pref.getString("fcm_token", "");
    }

    /**
     * Builds a map from StoreID to all key/string pairs of each <dict> inside the first <array> of
     * StoreIconList.xml. The k-th <key> in a dict pairs with the k-th <string> by position, so a
     * dict must list them in matching order. A dict without StoreID is stored under the null key,
     * a repeated StoreID replaces the earlier dict, and any exception stops loading and returns
     * what was built so far.
     */
    public static Map<String, Map<String, String>> loadStoreIcons(Context context) {
        Map<String, Map<String, String>> retVal = new HashMap<>();
        try (InputStream is = context.getAssets().open("StoreIconList.xml")) {
            XmlNode allData = new XmlNode(is);
            // The root is queried only once because its stream can be parsed only once; all later
            // lookups go through element nodes.
            XmlNode arrayTag = allData.getChild("array", 0);

            int num0 = arrayTag.countChildren("dict");
            for (int i0 = 0; i0 < num0; i0++) {
                XmlNode dictTag = arrayTag.getChild("dict", i0);
                int num1 = dictTag.countChildren("key");

                Map<String, String> tmp = new HashMap<>();
                for (int i1 = 0; i1 < num1; i1++) {
                    XmlNode keyTag = dictTag.getChild("key", i1);
                    XmlNode strTag = dictTag.getChild("string", i1);
                    tmp.put(keyTag.getText(), strTag.getText());
                }
                retVal.put(tmp.get("StoreID"), tmp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retVal;
    }

    /**
     * Body and page use one shared color.
     */
    public static int getBodyColor(Context context) {
        return getPageColor(context);
    }

    /**
     * Takes the sixth "/"-separated field of the prize data as a hex color: for data starting
     * "X/1/2/a/b/112233/AABBCC" it returns #112233. Only JSONException falls back to C12869; other
     * failures, such as a field that is not a color, reach the caller.
     */
    public static int getHeaderColor(Context context) {
        String data = "C12869";
        try {
            data = getPrizeData(context);
            String[] splits = data.split("/");
            return Color.parseColor("#" + splits[5]);
        } catch (JSONException ex) {
            return Color.parseColor("#" + data);
        }
    }

    /**
     * 0 covers both an unset key and a null context.
     */
    public static long getExpireTime1(Context ctx) {
        if (ctx != null) {
            return ctx.getSharedPreferences("invoicedata", Context.MODE_PRIVATE).getLong("_time_expire1", 0L);
        }
        return 0l;
    }

    public static long getExpireTime2(Context ctx) {
        if (ctx != null) {
            return ctx.getSharedPreferences("invoicedata", Context.MODE_PRIVATE).getLong("_time_expire2", 0L);
        }
        return 0l;
    }

    public static long getLastReviewTime(Context context) {
        if (context != null) {
            return context.getSharedPreferences("_invoice_app_review", Context.MODE_PRIVATE).getLong("_review_last_review_time", 0L);
        }
        return 0l;
    }

    /**
     * Same scheme as getHeaderColor but with the seventh field, so the example data gives #AABBCC;
     * the fallback is FCDFFF.
     */
    public static int getPageColor(Context context) {
        String data = "FCDFFF";
        try {
            data = getPrizeData(context);
            String[] splits = data.split("/");
            return Color.parseColor("#" + splits[6]);
        } catch (JSONException ex) {
            return Color.parseColor("#" + data);
        }
    }

    /**
     * Returns the stored main-info JSON, or a default whose loto object holds one placeholder
     * media entry and the current prize string under "prize". The prize string is pasted into the
     * JSON text without escaping, so a '"' or '\' in it makes the default unparseable and
     * JSONException is thrown, as it is for stored text that is not JSON. A null context returns
     * null.
     */
    public static JSONObject getMainInfo(Context context) throws JSONException {
        if (context != null) {
            String resStr = context.getSharedPreferences("invoicedata", Context.MODE_PRIVATE).getString("_main_info", "{\"loto\":{\"media\":[{\"id\":0,\"type\":\"toniitable\",\"src\":\"\",\"text\":\"請連線網路更新資料\",\"url\":\"\",\"con\":\"xtonii\"}],\"prize\":\"" + readPrizeData(context) + "\"}}");
            JSONObject json = new JSONObject(resStr);
            return json;
        }
        return null;
    }

    /**
     * Returns readPrizeData's value, or null for a null context.
     */
    public static String getPrizeData(Context context) throws JSONException {
        if (context != null) {
            String resStr = readPrizeData(context);

            return resStr;
        }
        return null;
    }

    /**
     * Returns a fixed string chosen by pos: 1 to 7 are HTML pages, 50 is a feed URL and 51 an app
     * identifier; any other pos gives "". Several pages contain literal tokens such as color1a,
     * prize1a, opendate1, ldate1 and xnumberfontsize in place of colors, numbers, dates and sizes,
     * and they are returned as they are.
     */
    public static String getHtmlTemplate(int pos) {
        String url = "";
        switch (pos) {
            case 1:
                // show_swich displays one of the weather, envm and other sections and hides the
                // rest; tokens prize1a to prize1d and prize2a to prize2d sit in the number cells
                // of the two tables.
                return "<html><head><meta content=\"minimum-scale=1.0, width=320, user-scalable=no\" name=\"viewport\"><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\"><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\"><script type=\"text/javascript\"> function show_swich(sw) { var _w = document.getElementById(\"weather\"); var _e = document.getElementById(\"envm\"); var _o = document.getElementById(\"other\"); if(sw=='w') _w.style.display = \"block\"; else _w.style.display = \"none\"; if(sw=='e') _e.style.display = \"block\"; else _e.style.display = \"none\"; if(sw=='o') _o.style.display = \"block\"; else _o.style.display = \"none\";}  function xja(url) { var page_request = false; if (window.XMLHttpRequest) page_request = new XMLHttpRequest(); else return false; page_request.open('GET', url, false);  page_request.send(null); var stringSplitArray = page_request.responseText.split(\"%\"); if (page_request.status==200) { document.getElementById('eargm').innerHTML = stringSplitArray[1]; document.getElementById('infox').innerHTML = stringSplitArray[2]; location.href = location.href = stringSplitArray[0]+'!' + stringSplitArray[3]+'!'+stringSplitArray[4];} } function writeeargm(html) { document.getElementById('eargm').innerHTML = html;} function writeinfox(html) { document.getElementById('infox').innerHTML = html;} function writecontent(page_request) { if (page_request.status==200) document.getElementById('showResult').innerHTML = page_request.responseText;} function loadxja() {xja(\"http://draw-feed.example/xja_show?t=toniix&os=and&v=a3\");} </script><style type=\"text/css\">  table.mytable  {      font-family:arial;     font-size:10pt;          border-style:solid;     border-color:grey;     border-width:1px;     border-collapse: collapse;  }  tr.htitle  {     background-color:#color1a;     color:white;     border-width:2px;     border-color:white;     font-size:16pt;  }  tr.htitle1  {     background-color:#color2a;     color:white;     border-width:2px;     border-color:white;     font-size:16pt;  }  tr  {     background-color:#color1b;     color:black;  }  tr.tr2  {     background-color:#color2b;     color:black;  }  td  {    text-align: center;  }  td.item  {     background-color:#color1c;     color:tdfont1;        font-size:12pt;     text-align: center;  }  td.item1  {     background-color:#color2c;     color:tdfont2;        font-size:12pt;     text-align: center;  }  .number { font: bold xnumberfontsize Arial, Helvetica, sans-serif; text-align: center; color: #900;} .number2 { font: bold xnumberfontsize Arial, Helvetica, sans-serif; color: #FF0000;} .number3 { font: bold xnumberfontsize1 Arial, Helvetica, sans-serif; color: #FF0000;}.divCenter {margin: 0px auto;width: 100%;}body{    margin:0px;padding:0px;}  </style></head><body><div id=\"content\" style=\"margin:0\"><div id=\"weather\"><div id=\"eargm\"></div><div class=\"divCenter\"><table class=\"mytable\" border=\"1\" width=\"100%\"><tbody><tr class=\"htitle\"><td width=\"53\"></td><td width=\"200\"><div>opendate1</div></td><td width=\"50\"><div>&#29518;&#37329;</div></td></tr><tr><td width=\"53\" class=\"item\">&#29305;&#21029;</td><td width=\"200\" class=\"number\">prize1a</td><td width=\"50\"><p>1000&#33836;</p></td></tr><tr><td width=\"53\" class=\"item\">&#29305;&#29518;</td><td width=\"200\" class=\"number\">prize1b</td><td width=\"50\"><p>200&#33836;</p></td></tr><tr><td width=\"53\" class=\"item\">&#38957;&#29518;</td><td width=\"200\" class=\"number\">prize1c</td><td width=\"50\"><p>20&#33836;</p></td></tr><tr><td width=\"53\" class=\"item\">&#22686;&#38283;</td><td width=\"200\" class=\"number3\">prize1d</td><td width=\"50\"><p>2&#30334;&#20803;</p></td></tr><tr><td width=\"53\" class=\"item\">&#20108;&#29518;</td><td width=\"200\">&#26411;7&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;7&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>4&#33836;&#20803;</p></td></tr><tr><td width=\"53\" class=\"item\">&#19977;&#29518;</td><td width=\"200\">&#26411;6&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;6&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>1&#33836;&#20803;</p></td></tr><tr><td width=\"53\" class=\"item\">&#22235;&#29518;</td><td width=\"200\">&#26411;5&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;5&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>4&#21315;&#20803;</p></td></tr><tr><td width=\"53\" class=\"item\">&#20116;&#29518;</td><td width=\"200\">&#26411;4&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;4&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>1&#21315;&#20803;</p></td></tr><tr><td width=\"53\" class=\"item\">&#20845;&#29518;</td><td width=\"200\">&#26411;3&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;3&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>2&#30334;&#20803;</p></td></tr><tr><td colspan=\"3\">ldate1<br><br><br><br><br><br><br><br><br><br><br></td></tr></tbody></table></div></div><div id=\"envm\" style=\"display: none\"><div class=\"divCenter\"><table class=\"mytable\" border=\"1\" width=\"100%\"><tbody><tr class=\"htitle1\"><td width=\"53\"></td><td width=\"200\"><div>opendate2</div></td><td width=\"50\"><div>&#29518;&#37329;</div></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#29305;&#21029;</td><td width=\"200\" class=\"number\">prize2a</td><td width=\"50\"><p>1000&#33836;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#29305;&#29518;</td><td width=\"200\" class=\"number\">prize2b</td><td width=\"50\"><p>200&#33836;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#38957;&#29518;</td><td width=\"200\" class=\"number\">prize2c</td><td width=\"50\"><p>20&#33836;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#22686;&#38283;</td><td width=\"200\" class=\"number3\">prize2d</td><td width=\"50\"><p>2&#30334;&#20803;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#20108;&#29518;</td><td width=\"200\">&#26411;7&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;7&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>4&#33836;&#20803;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#19977;&#29518;</td><td width=\"200\">&#26411;6&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;6&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>1&#33836;&#20803;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#22235;&#29518;</td><td width=\"200\">&#26411;5&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;5&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>4&#21315;&#20803;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#20116;&#29518;</td><td width=\"200\">&#26411;4&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;4&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>1&#21315;&#20803;</p></td></tr><tr class=\"tr2\"><td width=\"53\" class=\"item1\">&#20845;&#29518;</td><td width=\"200\">&#26411;3&#20301;&#25976;&#34399;&#30908;&#33287;&#38957;&#29518;&#26411;3&#20301;&#25976;&#30456;&#21516;</td><td width=\"50\"><p>2&#30334;&#20803;</p></td></tr><tr class=\"tr2\"><td colspan=\"3\">ldate2<br><br><br><br><br><br><br><br><br><br></td></tr></tbody></table></div></div><div id=\"other\" style=\"display: none\"><div id=\"infox\"></div><ul class=\"pageitem\"><li class=\"menu\"><a href=\"https://app-site.example/tonii_time.html?brw=brw\"><img src=\"thumbs/msg.png\"><span class=\"name\">&#30332;&#31080;&#38283;&#29518;&#26178;&#38291;</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"https://app-site.example/tonii_history.html?brw=brw\"><img src=\"thumbs/plugin.png\"><span class=\"name\">&#27511;&#21490;&#29518;&#34399;</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"https://app-site.example/tonii_getmoney.html?brw=brw\"><img src=\"thumbs/gift.png\"><span class=\"name\">&#30332;&#31080;&#38936;&#29518;&#26041;&#27861;</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"https://app-site.example/tonii_list.html?brw=brw\"><img src=\"thumbs/star.png\"><span class=\"name\">&#20013;&#29518;&#28165;&#20874;</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"https://vja.draw-feed.example/tv_show?os=and\"><img src=\"thumbs/other.png\"><span class=\"name\">&#30456;&#38364;&#24433;&#29255;</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"https://m.facebook.com/examplepage?brw=brw\"><img src=\"thumbs/fb.png\"><span class=\"name\">i &#32113;&#19968;&#30332;&#31080;&#31881;&#32114;&#22296;</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"xemail.html\"><img src=\"thumbs/start.png\"><span class=\"name\">&#20998;&#20139;&#23565;&#29518;&#36039;&#35338;</span><span class=\"arrow\"></span></a></li></ul><div id=\"footer\"><p align=\"center\">&#32113;&#19968;&#30332;&#31080;&#20013;&#29518;&#34399;&#30908;&#36039;&#26009;&#20358;&#28304;&#28858;&#31237;&#21209;&#20837;&#21475;&#32178;<br>www.etax.nat.gov.tw,&#33509;&#26377;&#20986;&#20837;&#20197;&#35442;&#32178;&#28858;&#28310;</p></div></div></div></body></html>";
            case 2:
                return "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><title>&#23539;&#23798;&#20013;&#29518;</title></head><body><p>no network!</p></body></html>";
            case 3:
                // loadxja fetches a fixed URL synchronously; on status 200 the reply replaces
                // showResult, otherwise content shows a warning block.
                return "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><script type=\"text/javascript\"> function xja(url) { var page_request = false; if (window.XMLHttpRequest) page_request = new XMLHttpRequest(); else return false; page_request.open('GET', url, false);  page_request.send(null); writecontent(page_request);} function writecontent(page_request) { if (page_request.status==200) { document.getElementById('showResult').innerHTML = page_request.responseText;} else document.getElementById('content').innerHTML = \"<div class='Center'><img src='./images/warning.gif'/></div><ul class='pageitem'><li class='textbox'><span class='header'>&#28961;&#32178;&#36335;&#26381;&#21209;!&#35531;&#27298;&#26597;&#36899;&#32218;,&#35373;&#23450;.</span></li></ul></div>\";} function loadxja() { xja(\"http://g\");} function back() { history.go(-1);} </script><title>i &#32113;&#19968;&#30332;&#31080;</title></head><body><div id=\"showResult\"><div id=\"topbar\"><div id=\"leftnav\"><a href=\"javascript: back()\">Back</a></div><div id=\"title\">i &#32113;&#19968;&#30332;&#31080;</div></div><div id=\"content\"><span class=\"graytitle\">&#36039;&#26009;&#36617;&#20837;&#20013;...</span></div></div></body></html>";
            case 4:
                return "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><title>i &#32113;&#19968;&#30332;&#31080;</title></head><body><div id=\"content\"><span class=\"graytitle\">&#38936;&#29518;&#22320;&#40670;</span>    <ul class=\"pageitem\">   &#30446;&#21069;&#32113;&#19968;&#30332;&#31080;&#30340;&#38936;&#29518;&#22320;&#40670;&#24050;&#32147;&#24478;&#36942;&#21435;&#30340;&#37504;&#34892;&#25913;&#28858;&#21508;&#22320;&#37109;&#23616;&#12290;<br><br>&#20027;&#35201;&#26159;&#22240;&#28858;&#21407;&#26412;&#36000;&#36012;&#30332;&#31080;&#20812;&#29518;&#26989;&#21209;&#30340;&#21512;&#20316;&#37329;&#24235;&#33287;&#36001;&#25919;&#37096;&#30340;&#21512;&#32004;&#21040;&#26399;\uff0c&#21512;&#20316;&#37329;&#24235;&#30906;&#23450;&#19981;&#20877;&#33287;&#25919;&#24220;&#32380;&#32396;&#32396;&#32004;\uff0c&#25152;&#20197;&#38936;&#29518;&#30340;&#26989;&#21209;&#25913;&#30001;&#37109;&#23616;&#36774;&#29702;&#12290; </ul><span class=\"graytitle\">&#38936;&#29518;&#27880;&#24847;&#20107;&#38917;</span>    <ul class=\"pageitem\">   \uff11&#12289;&#38936;&#29518;&#26399;&#38291;&#35531;&#26044;&#37109;&#23616;&#20844;&#21578;&#20043;&#20812;&#29518;&#29151;&#26989;&#26178;&#38291;&#20839;&#36774;&#29702;\uff0c&#20013;&#29518;&#20154;&#22635;&#22949;&#38936;&#29518;&#25910;&#25818;&#20006;&#22312;&#25910;&#25818;&#19978;&#31896;&#36028; 0.4% &#21360;&#33457;&#31237;&#31080;\uff08&#20013;&#20116;&#29518;&#20197;&#19978;&#32773;\uff09\uff0c&#25884;&#24118;&#22283;&#27665;&#36523;&#20998;&#35657;\uff08&#38750;&#26412;&#22283;&#22283;&#31821;&#20154;&#22763;&#24471;&#20197;&#35703;&#29031;&#12289;&#23621;&#30041;&#35657;&#31561;&#25991;&#20214;&#26367;&#20195;\uff09&#21450;&#20013;&#29518;&#32113;&#19968;&#30332;&#31080;&#25910;&#22519;&#32879;&#20812;&#38936;&#29518;&#37329;&#12290;&#20013;&#29305;&#21029;&#29518;&#12289;&#29305;&#29518;&#12289;&#38957;&#29518;&#12289;&#20108;&#29518;&#12289;&#19977;&#29518;&#32773;&#35531;&#21521;&#21508;&#30452;&#36676;&#24066;&#21450;&#21508;&#32291;&#12289;&#24066;&#32147;&#25351;&#23450;&#20043;&#37109;&#23616;&#38936;&#21462;&#29518;&#37329;\uff1b &#20013;&#22235;&#29518;&#12289;&#20116;&#29518;&#12289;&#20845;&#29518;&#32773;&#35531;&#21521;&#21508;&#22320;&#37109;&#23616;&#20812;&#29518;&#12290;\uff08&#21508;&#22320;&#37109;&#23616;&#24310;&#26178;&#29151;&#26989;&#31383;&#21475;&#21450;&#22812;&#38291;&#37109;&#23616;&#22343;&#19981;&#36774;&#29702;&#20812;&#29518;&#26989;&#21209;&#12290;\uff09<br><br>\uff12&#12289; &#32113;&#19968;&#30332;&#31080;&#25910;&#22519;&#32879;&#26410;&#20381;&#35215;&#23450;&#36617;&#26126;&#37329;&#38989;&#32773;\uff0c&#19981;&#24471;&#38936;&#29518;&#12290;<br><br>\uff13&#12289; &#32113;&#19968;&#30332;&#31080;&#36023;&#21463;&#20154;&#28858;&#25919;&#24220;&#27231;&#38364;&#12289;&#20844;&#29151;&#20107;&#26989;&#12289;&#20844;&#31435;&#23416;&#26657;&#12289;&#37096;&#38538;&#21450;&#29151;&#26989;&#20154;&#32773;\uff0c&#19981;&#24471;&#38936;&#29518;&#12290;<br><br>\uff14&#12289; &#20013;&#22235;&#29518;&#20197;&#19978;&#32773;\uff0c&#20381;&#35215;&#23450;&#25033;&#30001;&#30332;&#29518;&#21934;&#20301;&#25187;&#32371; 20 \ufe6a&#25152;&#24471;&#31237;&#27454;&#12290;<br><br>\uff15&#12289;&#20013;&#29518;&#20043;&#32113;&#19968;&#30332;&#31080;\uff0c&#27599;&#24373;&#25353;&#20854;&#26368;&#39640;&#20013;&#29518;&#29518;&#21029;&#38480;&#38936; 1 &#20491;&#29518;&#37329;&#12290;<br><br>\uff16&#12289; &#20854;&#20182;&#26377;&#38364;&#38936;&#29518;&#20107;&#38917;&#22343;&#20381; &#12300; &#32113;&#19968;&#30332;&#31080;&#32102;&#29518;&#36774;&#27861; &#12301; &#35215;&#23450;&#36774;&#29702;&#12290;<br><br>\uff17&#12289; &#33509;&#26377;&#20219;&#20309;&#20812;&#29518;&#30097;&#32681;\uff0c&#35531;&#27965;&#35426;&#26381;&#21209;&#23560;&#32218;&#38651;&#35441;\uff1a(02)2396-1651 </ul></div><div id=\"footer\"><p align=\"center\">&#36039;&#26009;&#20358;&#28304;&#28858;&#31237;&#21209;&#20837;&#21475;&#32178;<br>www.etax.nat.gov.tw,&#33509;&#26377;&#20986;&#20837;&#20197;&#35442;&#32178;&#28858;&#28310;</p></div></div></body></html>";
            case 5:
                // writenum, writechecker, writeinfo and writenodata fill the editor, checker1,
                // chkinfo and checker elements.
                return "<html><head><meta content=\"yes\" name=\"\" /><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><script type=\"text/javascript\"> function writenum(nums) { document.getElementById('editor').innerHTML = nums;}        function writechecker(message) { document.getElementById('checker1').innerHTML = message;}         function writeinfo(info) { document.getElementById('chkinfo').innerHTML = info;}        function writenodata() { document.getElementById('checker').innerHTML =         \"<ul class='pageitem'><li class='textbox'><span class='header'>&#28961;&#36039;&#26009;!&#35531;&#25353;&#21491;&#19978;&#26041;[&#36039;&#26009;&#19979;&#36617;]</span></li></ul>\";}</script><style type=\"text/css\">  table.mytable  {      font-family:arial;     font-size:10pt;          border-style:solid;     border-color:grey;     border-width:1px;     border-collapse: collapse;  }  tr.htitle  {     background-color:#color1a;     color:white;     border-width:2px;     border-color:white;     font-size:16pt;  }    tr  {     background-color:#color1b;     color:black;  }   td  {    text-align: center;  }  td.item  {     background-color:#color1c;     color:tdfont1;        font-size:12pt;     text-align: center;  }    .number { font: bold xnumberfontsize Arial, Helvetica, sans-serif; text-align: center; color: #900;} .number2 { font: bold xnumberfontsize Arial, Helvetica, sans-serif; color: #FF0000;}.divCenter {margin: 0px auto;width: xdivCenterwidth;}  </style></head><body><div><table class=\"mytable\" border=\"1\" width=\"100%\">   <tr class=\"htitle\">     <td width=\"100%\"><div id=\"checker1\"></div></td>   </tr>   <tr>     <td width=\"100%\" class=\"number\">     <div id=\"editor\"><font color=\"#FF0000\" size=4><br>&#35531;&#36664;&#20837;&#30332;&#31080;&#34399;&#30908;&#21491;&#37002;3&#20301;&#25976;<br></font></div>     </td>   </tr>     <tr>     <td width=\"100%\" class=\"number\"><div id=\"chkinfo\"></div><br><br><br><br><br><br><br></td>   </tr></table></div><span id=\"checker\"></span></body></html>";
            case 6:
                // Same script as page 3, but without the top bar and with body class "list".
                return "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><script type=\"text/javascript\"> function xja(url) { var page_request = false; if (window.XMLHttpRequest) page_request = new XMLHttpRequest(); else return false; page_request.open('GET', url, false);  page_request.send(null); writecontent(page_request);} function writecontent(page_request) { if (page_request.status==200) { document.getElementById('showResult').innerHTML = page_request.responseText;} else document.getElementById('content').innerHTML = \"<div class='Center'><img src='./images/warning.gif'/></div><ul class='pageitem'><li class='textbox'><span class='header'>&#28961;&#32178;&#36335;&#26381;&#21209;!&#35531;&#27298;&#26597;&#36899;&#32218;,&#35373;&#23450;.</span></li></ul></div>\";} function loadxja() { xja(\"http://g\");} function back() { history.go(-1);} </script><title>i &#32113;&#19968;&#30332;&#31080;</title></head><body class=\"list\"><div id=\"showResult\"><div id=\"content\"><span class=\"graytitle\">&#36039;&#26009;&#36617;&#20837;&#20013;...</span></div></div></body></html>";
            case 7:
                // Only an opening fragment: the body and the content div are left open.
                return "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /><style type=\"text/css\"></style></head><body><div id=\"content\">";
            case 50:
                return "https://draw-feed.example/xja_show?t=toniix&os=and&v=a39";
            case 51:
                return "YOUR_EINVOICE_APP_ID";
        }
        // url stays "" for every pos not listed above.
        return url;
    }

}
