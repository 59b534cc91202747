/*
 * Shows one piece of media in a fragment, chosen by the "_media_view_type" argument: a network
 * image, a web page loaded from a URL, or an HTML page built locally from a stored preference
 * string. onAttach keeps the host as a FragmentListener, onCreateView inflates the layout for the
 * type and wires tap handling, and onStart later fills the views from the arguments. Taps go
 * through trackEvent and then onFragmentInteraction2 with the content URL. For the built page,
 * buildPage splits the stored string into pageParts, parseFields copies its pieces into the
 * per-table fields, and buildHtml substitutes them into an HTML template, so parseFields must run
 * before buildHtml.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.android.volley.toolbox.NetworkImageView;
import com.norrator.tonii.R;
import com.norrator.tonii.application.InvoiceApplication;

import java.lang.reflect.Field;

import app.common.AppUtils;
import app.common.BaseFragment;
import app.common.Logger;
import app.common.VolleyManager;

import analytics.ActionBuilder;
import analytics.AnalyticsTracker;

/**
 * Relies on onCreateView running before onStart: onStart writes into imageView and webView, which
 * only onCreateView assigns, and for each type it touches only the view that type's layout
 * provides.
 */
public class MediaViewFragment extends BaseFragment {

    private static String TAG = "MediaViewFragment";

    /**
     * Set in onAttach. Every tap path calls it, so a host that is not a FragmentListener fails at
     * attach time rather than on the first tap.
     */
    private FragmentListener listener = null;
    private NetworkImageView imageView = null;
    private WebView webView = null;
    private TextView textView = null;
    /**
     * Assigned in onStart after placeholder filling. The click and touch handlers read it only
     * when a tap happens, so they see the filled URL as long as onStart has run.
     */
    private String contentUrl = null;
    private String contentDesc = null;
    String pageQuery = "";
    /**
     * After buildPage this holds the two '#' sections of the stored string; parseFields reads
     * indexes 0 and 1 only.
     */
    String pageParts[];
    /**
     * Fields ending in 1 come from the first section and fill the first, visible table. Fields
     * ending in 2 come from the second section and fill the table inside the initially hidden
     * "envm" div.
     */
    String openYear1, openMonth1, openEndMonth1, startDay1, endDay1, color1a, color1b,
            color1c,tdFont1,
            prize1aText, prize1bText, prize1cText, prize1dText;
    String openYear2, openMonth2, openEndMonth2, startDay2, endDay2, color2a, color2b,
            color2c,tdFont2,
            prize2aText, prize2bText, prize2cText, prize2dText;
    /**
     * Turns a raw number string into display text: slashes become commas, then lowercase letters,
     * colons and both square brackets are dropped. Example: "ab12/34:[5]" becomes "ab12,34:[5]",
     * then "12,34:[5]", then "12,34[5]", and finally "12,345".
     */
    private String formatNumbers(String in) {
        in = in.replaceAll("/", ",") ;
        in = in.replaceAll("[a-z]", "") ;
        in = in.replaceAll(":", "") ;
        in = in.replaceAll("\\[", "") ;
        in = in.replaceAll("\\]", "") ;
        return in ;
    }
    /**
     * Like formatNumbers, but slashes become spaces and the bracketed part is wrapped in a number2
     * span instead of losing its brackets. Letters are removed before the tags are inserted, so
     * the lowercase tag text survives. Example: "12/[34]" becomes "12 <span
     * class="number2">34</span>".
     */
    private String formatNumbersHtml(String in) {
         in = in.replaceAll("/", " ") ;

         in = in.replaceAll("[a-z]", "") ;

        in = in.replaceAll(":", "") ;
        in = in.replaceAll("\\[", "<span class=\"number2\">") ;
       in = in.replaceAll("\\]", "</span>") ;

        return in ;
    }
    /**
     * Each section must look like nine slash-separated values, then '@' and four more values
     * separated by '@'. A section with fewer pieces throws ArrayIndexOutOfBoundsException, and
     * nothing here catches it.
     */
    private void parseFields()
    {
        // Index 0, before the first '@', holds the slash-separated header values: year, start
        // month, end month, the two claim-period days, three colours and a text colour. Indexes 1
        // to 4 are the four number strings.
        String parts1[] = pageParts[0].split("@");
        String p1 [] = parts1[0].split("/");
        openYear1 = p1[0] ;
        openMonth1 = p1[1] ;
        openEndMonth1 = p1[2] ;
        startDay1 = p1[3] ;
        endDay1 = p1[4] ;
        color1a = p1[5];
        color1b = p1[6];
        color1c = p1[7];
        tdFont1 = p1[8];
        prize1aText = parts1[1] ;
        prize1bText = parts1[2] ;
        prize1cText = parts1[3] ;
        prize1dText = parts1[4] ;

        // The second section has the same layout as the first and is read into the fields ending
        // in 2.
        parts1 = pageParts[1].split("@");
        p1 = parts1[0].split("/");
        openYear2 = p1[0] ;
        openMonth2 = p1[1] ;
        openEndMonth2 = p1[2] ;

        startDay2 = p1[3] ;
        endDay2 = p1[4] ;
        color2a = p1[5];
        color2b = p1[6];
        color2c = p1[7];
        tdFont2 = p1[8];
        prize2aText = parts1[1] ;
        prize2bText = parts1[2] ;
        prize2cText = parts1[3] ;
        prize2dText = parts1[4] ;
    }
    /**
     * Used as both the default and the error image, so one icon shows while loading and on
     * failure.
     */
    private int getPlaceholderIcon() {
        return R.mipmap.ic_mediaview ;
    }

    /**
     * Fills a fixed HTML template by replacing placeholder words one after another and picks
     * number font sizes from the screen width. It needs parseFields to have run, because a null
     * field passed to replaceAll throws. It also needs an attached activity for the display
     * lookup.
     */
    private String buildHtml()
    {
        // Three divs (weather, envm, other) are toggled by the inline show_swich script, and only
        // "weather" is visible at first. The stylesheet and thumbs paths are relative, so they
        // resolve against the asset base URL that onCreateView passes. Bare words such as color1a,
        // prize1c, opendate1, ldate1 and xnumberfontsize are placeholders replaced below.
        String defaultHtmlContent = "<html>" +
                "<head>" +
                "<meta content=\"minimum-scale=1.0, width=320, user-scalable=no\" name=\"viewport\" />" +
                "<meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" />" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" />" +
                "<script type=\"text/javascript\"> function show_swich(sw) { var _w = document.getElementById(\"weather\"); var _e = document.getElementById(\"envm\"); var _o = document.getElementById(\"other\"); if(sw=='w') _w.style.display = \"block\"; else _w.style.display = \"none\"; if(sw=='e') _e.style.display = \"block\"; else _e.style.display = \"none\"; if(sw=='o') _o.style.display = \"block\"; else _o.style.display = \"none\";}  function xja(url) { var page_request = false; if (window.XMLHttpRequest) page_request = new XMLHttpRequest(); else return false; page_request.open('GET', url, false);  page_request.send(null); var stringSplitArray = page_request.responseText.split(\"%\"); if (page_request.status==200) { document.getElementById('eargm').innerHTML = stringSplitArray[1]; document.getElementById('infox').innerHTML = stringSplitArray[2]; location.href = location.href = stringSplitArray[0]+'!' + stringSplitArray[3]+'!'+stringSplitArray[4];} } function writeeargm(html) { document.getElementById('eargm').innerHTML = html;} function writeinfox(html) { document.getElementById('infox').innerHTML = html;} function writecontent(page_request) { if (page_request.status==200) document.getElementById('showResult').innerHTML = page_request.responseText;} function loadxja() {xja(\"http://results.example/xja_show?t=toniix&os=and&v=a3\");} </script>" +
                "<style type=\"text/css\">" +
                "  table.mytable  " +
                "{  " +
                "    font-family:arial;  " +
                "   font-size:10pt;  " +
                "        border-style:solid;  " +
                "   border-color:grey;  " +
                "   border-width:1px;  " +
                "   border-collapse: collapse;  " +
                "}  " +
                "tr.htitle  " +
                "{  " +
                "   background-color:#color1a;  " +
                "   color:white;  " +
                "   border-width:2px;  " +
                "   border-color:white;  " +
                "   font-size:16pt;  " +
                "}  " +
        "tr.htitle1  " +
                "{  " +
                "   background-color:#color2a;  " +
                "   color:white;  " +
                "   border-width:2px;  " +
                "   border-color:white;  " +
                "   font-size:16pt;  " +
                "}  " +

                "tr  " +
                "{  " +
                "   background-color:#color1b;  " +
                "   color:black;  " +
                "}  " +
                "tr.tr2  " +
                "{  " +
                "   background-color:#color2b;  " +
                "   color:black;  " +
                "}  " +
                "td  " +
                "{  " +
                "  text-align: center;  " +
                "}  " +
                "td.item  " +
                "{  " +
                "   background-color:#color1c;  " +
                "   color:tdfont1;  " +
                "      font-size:12pt;  " +
                "   text-align: center;  " +
                "}  " +
                "td.item1  " +
                "{  " +
                "   background-color:#color2c;  " +
                "   color:tdfont2;  " +
                "      font-size:12pt;  " +
                "   text-align: center;  " +
                "}  " +
                ".number { font: bold xnumberfontsize Arial, Helvetica, sans-serif; text-align: center; color: #900;} " +
                ".number2 { font: bold xnumberfontsize Arial, Helvetica, sans-serif; color: #FF0000;} " +
                ".number3 { font: bold xnumberfontsize1 Arial, Helvetica, sans-serif; color: #FF0000;}" +
                ".divCenter {margin: 0px auto;width: 100%;}" +
                "  </style>" +
                "</head>" +
       "<body><div id=\"content\" style=\"margin:0\"><div id=\"weather\"><div id=\"eargm\"></div>" +
        "<div class=\"divCenter\">" +
                "<table class=\"mytable\" border=\"1\" width=\"100%\">" +
                "   <tbody><tr class=\"htitle\">     <td width=\"15%\"></td>     <td width=\"60%\"><div>opendate1</div></td>     <td width=\"15%\"><div>獎金</div></td>   </tr>" +
                "   <tr>     <td width=\"15%\" class=\"item\">特別</td>     <td width=\"60%\" class=\"number\">prize1a</td>     <td width=\"15%\"><p>1000萬</p></td>   </tr>  " +
                "   <tr>     <td width=\"15%\" class=\"item\">特獎</td>     <td width=\"60%\" class=\"number\">prize1b</td>     <td width=\"15%\"><p>200萬</p></td>   </tr>" +
                "   <tr>     <td width=\"15%\" class=\"item\">頭獎</td>     <td width=\"60%\" class=\"number\">prize1c</td>     <td width=\"15%\"><p>20萬</p></td>   </tr>    " +
                "<tr>     <td width=\"15%\" class=\"item\">增開</td>     <td width=\"60%\" class=\"number3\">prize1d</td>     <td width=\"15%\"><p>2百元</p></td>   </tr> " +
                "   <tr>     <td width=\"15%\" class=\"item\">二獎</td>     <td width=\"60%\">末7位數號碼與頭獎末7位數相同</td>     <td width=\"15%\"><p>4萬元</p></td>   </tr>   <tr>     <td width=\"15%\" class=\"item\">三獎</td>     <td width=\"60%\">末6位數號碼與頭獎末6位數相同</td>     <td width=\"15%\"><p>1萬元</p></td>   </tr>   <tr>     <td width=\"15%\" class=\"item\">四獎</td>     <td width=\"60%\">末5位數號碼與頭獎末5位數相同</td>     <td width=\"15%\"><p>4千元</p></td>   </tr>   <tr>     <td width=\"15%\" class=\"item\">五獎</td>     <td width=\"60%\">末4位數號碼與頭獎末4位數相同</td>     <td width=\"15%\"><p>1千元</p></td>   </tr>   <tr>     <td width=\"15%\" class=\"item\">六獎</td>     <td width=\"60%\">末3位數號碼與頭獎末3位數相同</td>     <td width=\"15%\"><p>2百元</p></td>   </tr>   <tr><td colspan=\"3\">ldate1</td></tr>" +
                "</tbody></table></div>"+
        "</div>" +
        "<div id=\"envm\" style=\"display: none\"><div class=\"divCenter\"><table class=\"mytable\" border=\"1\" width=\"97%\">" +
                "   <tbody><tr class=\"htitle1\">     <td width=\"15%\"></td>     <td width=\"60%\"><div>opendate2</div></td>     <td width=\"15%\"><div>獎金</div></td>   </tr>" +
                "   <tr class=\"tr2\">     <td width=\"15%\" class=\"item1\">特別</td>     <td width=\"60%\" class=\"number\">prize2a</td>     <td width=\"15%\"><p>1000萬</p></td>   </tr>  " +
                "   <tr class=\"tr2\">     <td width=\"15%\" class=\"item1\">特獎</td>     <td width=\"60%\" class=\"number\">prize2b</td>     <td width=\"15%\"><p>200萬</p></td>   </tr>" +
                "   <tr class=\"tr2\">     <td width=\"15%\" class=\"item1\">頭獎</td>     <td width=\"60%\" class=\"number\">prize2c</td>     <td width=\"15%\"><p>20萬</p></td>   </tr>    " +
                "<tr class=\"tr2\">     <td width=\"15%\" class=\"item1\">增開</td>     <td width=\"60%\" class=\"number3\">prize2d</td>     <td width=\"15%\"><p>2百元</p></td>   </tr> " +
                "    <tr class=\"tr2\">     <td width=\"15%\" class=\"item1\">二獎</td>     <td width=\"60%\">末7位數號碼與頭獎末7位數相同</td>     <td width=\"15%\"><p>4萬元</p></td>   </tr>   <tr class=\"tr2\">     <td width=\"15%\" class=\"item1\">三獎</td>     <td width=\"60%\">末6位數號碼與頭獎末6位數相同</td>     <td width=\"15%\"><p>1萬元</p></td>   </tr>   <tr class=\"tr2\">     <td width=\"15%\" class=\"item1\">四獎</td>     <td width=\"60%\">末5位數號碼與頭獎末5位數相同</td>     <td width=\"15%\"><p>4千元</p></td>   </tr>   <tr class=\"tr2\">     <td width=\"15%\" class=\"item1\">五獎</td>     <td width=\"60%\">末4位數號碼與頭獎末4位數相同</td>     <td width=\"15%\"><p>1千元</p></td>   </tr>   <tr class=\"tr2\">     <td width=\"15%\" class=\"item1\">六獎</td>     <td width=\"60%\">末3位數號碼與頭獎末3位數相同</td>     <td width=\"15%\"><p>2百元</p></td>   </tr>   <tr class=\"tr2\"><td colspan=\"3\">ldate2</td></tr>" +
                "</tbody></table></div>" +
        "</div>" +
        "<div id=\"other\" style=\"display: none\">" +
        "   <div id=\"infox\"></div>" +
        "<ul class=\"pageitem\"><li class=\"menu\"><a href=\"http://xja.help.example\"><img src=\"thumbs/msg.png\"/><span class=\"name\">領獎注意事項</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"http://postofficemap\"><img src=\"thumbs/maps.png\"/><span class=\"name\">領獎去? 領獎地圖</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"http://results.example/tonii_history.html?brw=brw\"><img src=\"thumbs/plugin.png\"/><span class=\"name\">歷史獎號</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"http://vja.results.example/tv_show?os=and\"><img src=\"thumbs/other.png\"/><span class=\"name\">相關影片</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"http://m.facebook.com/examplepage?brw=brw\"><img src=\"thumbs/fb.png\"/><span class=\"name\">i 統一發票粉絲團</span><span class=\"arrow\"></span></a></li><li class=\"menu\"><a href=\"xemail.html\"><img src=\"thumbs/start.png\"/><span class=\"name\">分享對獎資訊</span><span class=\"arrow\"></span></a></li></ul>" +
        "  <div id=\"footer\"><p align=\"center\">統一發票中獎號碼資料來源為稅務入口網<br>www.etax.nat.gov.tw,若有出入以該網為準</p></div>" +
        "   </div>"+
        "</div></body></html>";
         // The CSS writes "#color1a", so each colour value is expected without its own '#'. Every
         // replaceAll treats its first argument as a regex and its second as a replacement
         // pattern, so a '$' or backslash inside a value is interpreted rather than copied.
         defaultHtmlContent = defaultHtmlContent.replaceAll("color1a", color1a);
        defaultHtmlContent = defaultHtmlContent.replaceAll("color1b", color1b);
        defaultHtmlContent = defaultHtmlContent.replaceAll("color1c", color1c);
         // The template has "color:tdfont1" with no '#', so tdFont1 must be a complete CSS colour
         // value. This differs from the three background colours.
         defaultHtmlContent = defaultHtmlContent.replaceAll("tdfont1", tdFont1);
        defaultHtmlContent = defaultHtmlContent.replaceAll("color2a", color2a);
        defaultHtmlContent = defaultHtmlContent.replaceAll("color2b", color2b);
        defaultHtmlContent = defaultHtmlContent.replaceAll("color2c", color2c);
        defaultHtmlContent = defaultHtmlContent.replaceAll("tdfont2", tdFont2);
         // Only the c rows go through formatNumbersHtml, so their bracketed digits get the number2
         // span. The a, b and d rows show plain text with commas.
         defaultHtmlContent = defaultHtmlContent.replaceAll("prize1a", formatNumbers(prize1aText));
        defaultHtmlContent = defaultHtmlContent.replaceAll("prize1b", formatNumbers(prize1bText));
        defaultHtmlContent = defaultHtmlContent.replaceAll("prize1c", formatNumbersHtml(prize1cText));
        defaultHtmlContent = defaultHtmlContent.replaceAll("prize1d", formatNumbers(prize1dText));
        defaultHtmlContent = defaultHtmlContent.replaceAll("prize2a", formatNumbers(prize2aText));
        defaultHtmlContent = defaultHtmlContent.replaceAll("prize2b", formatNumbers(prize2bText));
        defaultHtmlContent = defaultHtmlContent.replaceAll("prize2c", formatNumbersHtml(prize2cText));
        defaultHtmlContent = defaultHtmlContent.replaceAll("prize2d", formatNumbers(prize2dText));
        // Builds the header cell from year and month range. Example: openYear1 "Y", openMonth1
        // "3", openEndMonth1 "4" gives "Y年3~4月".
        defaultHtmlContent = defaultHtmlContent.replaceAll("opendate1", openYear1+"年"+openMonth1+"~"+openEndMonth1+"月");
        defaultHtmlContent = defaultHtmlContent.replaceAll("opendate2",  openYear2+"年"+openMonth2+"~"+openEndMonth2+"月");
         // Wraps startDay1 and endDay1 into the single claim-period row at the foot of the first
         // table.
         defaultHtmlContent = defaultHtmlContent.replaceAll("ldate1",  "領獎期間自 "+startDay1+" 至  "+ endDay1+" 日");
        defaultHtmlContent = defaultHtmlContent.replaceAll("ldate2",  "領獎期間自 "+startDay2+" 至  "+ endDay2+" 日");

        // getSize reports pixels, not density-independent units, so the width threshold below
        // compares raw pixels.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Logger.debug(TAG, "width : " + width) ;
        Logger.debug(TAG, "height : " + height) ;
        Logger.debug("SCREEN RES", "Width: " + width + ". Height: " + height);
        // The threshold is in pixels. A 720 px wide phone takes the large-font branch, and a 480
        // px one takes the small-font branch.
        if(width >= 600 ){
            // "xnumberfontsize1" must be replaced before "xnumberfontsize". Otherwise the shorter
            // pattern would match inside the longer one and leave text like "43px1" in the
            // .number3 rule.
            defaultHtmlContent = defaultHtmlContent.replaceAll("xnumberfontsize1", "28px");
            defaultHtmlContent = defaultHtmlContent.replaceAll("xnumberfontsize","43px");
            defaultHtmlContent = defaultHtmlContent.replaceAll("xdivCenterwidth", "340px");
        }
        else {
            defaultHtmlContent = defaultHtmlContent.replaceAll("xnumberfontsize1", "16px");
            defaultHtmlContent = defaultHtmlContent.replaceAll("xnumberfontsize","24px");
            defaultHtmlContent = defaultHtmlContent.replaceAll("xdivCenterwidth", "300px");
        }
        return defaultHtmlContent;
    }
    /**
     * The screen name joins the two values with underscores. Example: desc "promo" and url "u"
     * give "mediaview_promo_u". A null value is concatenated as the text "null".
     */
    private void trackEvent(String desc, String url) {
        String screenname = "mediaview_"+desc+"_"+url;
        AnalyticsTracker t = InvoiceApplication.getTracker();
        t.setScreenName(screenname);
        t.send(new ActionBuilder().build());
    }
    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "onStart invoked!!");

        super.onStart();

        // Without arguments nothing is loaded, and the views keep whatever onCreateView set.
        Bundle args = getArguments();
        if(args != null) {

            // Get the media type
            String mediaType = args.getString("_media_view_type");
            // Defaults to "img", the same fallback onCreateView uses, so both methods agree on the
            // layout that was inflated.
            if(mediaType == null) {
                mediaType = "img";
            }

            String mediaSrc = args.getString("_media_view_source");
            contentUrl = args.getString("_media_view_url");
            contentDesc = args.getString("_media_view_con");

            // Placeholders are filled here, before any tap can read contentUrl.
            contentUrl = AppUtils.fillUrlPlaceholders(getActivity(), contentUrl);

            // Handle the content
            switch (mediaType) {
                // The image view exists here because onCreateView inflated the image layout for
                // this same type.
                case "img":
                    imageView.setImageUrl(mediaSrc, VolleyManager.getInstance(getActivity()).getImageLoader());
                    imageView.setDefaultImageResId(getPlaceholderIcon());
                    imageView.setErrorImageResId(getPlaceholderIcon());
                    break;
                // This label must match exactly, including its four trailing spaces. No URL is
                // set, only the placeholder resources.
                case "loto    ":

                    imageView.setDefaultImageResId(getPlaceholderIcon());
                    imageView.setErrorImageResId(getPlaceholderIcon());
                    break ;
                // Loads the source on every onStart, so the page reloads each time the fragment
                // starts again.
                case "web":
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(mediaSrc);
                    break;
                // "toniitable" lands here because its HTML was already loaded in onCreateView.
                default:
                    break;
            }

            // Check if we have a text description to display for the fragment
            String description = (String) args.get("_media_text_desc");
            // Null when the inflated layout has no media_text view.
            if(textView != null) {
                textView.setText(description);
            }
        }
    }
    /**
     * Expects the form "Q&S1#S2": the part before '&' is kept in pageQuery, and the part after it
     * is split on '#' into the two table sections. Example: "q&A#B" sets pageQuery to "q" and
     * pageParts to {"A", "B"}. A null query returns null without touching the fields.
     */
    public String buildPage(String query){
        String pageReturn = null;

        if (query != null) {
            pageParts = query.split("&");
            pageQuery = pageParts[0];
            // A query with no '&' makes index 1 throw ArrayIndexOutOfBoundsException. With no '#',
            // pageParts has a single entry and parseFields fails on index 1.
            pageParts = pageParts[1].split("#");

            parseFields();
            pageReturn = buildHtml();

        }
        return pageReturn;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast is the only check of the host's type. On failure a new ClassCastException
            // is thrown that names the context.
            listener = (FragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Picks the layout by type and, for the two WebView types, sets up JavaScript, a fixed 100
     * percent text zoom, suppressed long presses and tap detection. A null return for an unknown
     * type leaves the fragment with no view.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Get the content type
        String mediaType = getArguments().getString("_media_view_type");
        if(mediaType == null) {
            mediaType = "img";
        }

        // Inflate the layout based on type
        View view = null;
        switch (mediaType) {
            // "loto    " falls through to "img" and shares its layout and click handler; the two
            // differ only in onStart.
            case "loto    ":
            case "img":

                view = inflater.inflate(R.layout.fragment_media_imageview, container, false);
                imageView = view.findViewById(R.id.media_imageview);

                // Taps anywhere on the root view report the description along with the URL.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackEvent(contentDesc, contentUrl);
                        listener.onFragmentInteraction2(Uri.parse(contentUrl), contentDesc);
                    }
                });
                break;
            case "toniitable":

                // Builds the page locally from the "urldate" value in the "invoicedata"
                // preferences instead of loading a URL.
                view = inflater.inflate(R.layout.fragment_media_webview, container, false);
                webView = view.findViewById(R.id.media_webview);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setTextZoom(100);
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
    "invoicedata", Context.MODE_PRIVATE);
                // This local pageQuery shadows the field of the same name. A missing preference
                // gives null, and buildPage then returns null.
                String pageQuery = sharedPreferences.getString("urldate",null);
                String htmlPage = buildPage(pageQuery);
                // The asset base URL lets the template's css/ and thumbs/ paths load from the
                // app's assets.
                webView.loadDataWithBaseURL("file:///android_asset/", htmlPage, "text/html", "UTF-8", "http://xja.home.com");

                // Long presses are consumed so the WebView does not start its own selection or
                // context handling.
                webView.setLongClickable(false);
                webView.setClickable(false);
                webView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        return true;
                    }
                });

                // From API level 21 taps are recognised on the WebView itself by
                // ClickTouchListener; on older levels a click listener on the root view is used
                // instead.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    webView.setOnTouchListener(new ClickTouchListener());
                } else {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackEvent(contentDesc, contentUrl);
                            listener.onFragmentInteraction2(Uri.parse(contentUrl), contentDesc);
                        }
                    });
                }
                break ;
            case "web":
                // Execute the code if it's a "web" view type
                view = inflater.inflate(R.layout.fragment_media_webview, container, false);
                webView = view.findViewById(R.id.media_webview);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setTextZoom(100);
                 // The stored expiry value is in hours and is used to decide whether the WebView
                 // may serve its cache. lastCheck1 is the time of the last cache clear.
                 long lastCheck1        = AppUtils.getExpireTime1(getActivity());
                 String expire1        = AppUtils.getExpire1(getActivity());
                 long iExpire1         = 0;

                try {
                    // Converts hours to milliseconds. Example: "6" gives 6 × 60 × 60 × 1000 =
                    // 21,600,000. If parsing fails, iExpire1 stays 0, so the elapsed time is never
                    // below it and the no-cache branch runs.
                    iExpire1 = (Integer.parseInt(expire1) * 60 * 60 * 1000L);
                }
                catch(Exception ex1)
                {
                    Logger.warn(TAG, ex1.getMessage());
                }
                Logger.debug(TAG, "lastCheck1 : " + lastCheck1) ;
                Logger.debug(TAG, "expire1 : " + expire1) ;
                Logger.debug(TAG, "(System.currentTimeMillis() - lastCheck1) >= iExpire1 : " + ((System.currentTimeMillis() - lastCheck1) >= iExpire1)) ;

                // Use the cache while the expire period has not passed
                if (lastCheck1 != 0 && expire1 != null && ((System.currentTimeMillis() - lastCheck1) < iExpire1)) {
                    Logger.debug(TAG, "set webview1 as cache mode") ;
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                } else {
                    Logger.debug(TAG, "set webview1 as no_cache mode") ;
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    // Clearing the cache and saving the current time starts a new window. The
                    // timestamp moves only when a window has lapsed, not on each visit.
                    webView.clearCache(true);
                    AppUtils.saveExpireTime1(getActivity(),System.currentTimeMillis());
                }

                webView.setLongClickable(false);
                webView.setClickable(false);
                webView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        return true;
                    }
                });

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    webView.setOnTouchListener(new ClickTouchListener());
                } else {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackEvent(contentDesc, contentUrl);
                            // Unlike the other tap paths, this one passes "browser" instead of
                            // contentDesc as the second argument.
                            listener.onFragmentInteraction2(Uri.parse(contentUrl), "browser");
                        }
                    });
                }
                break;
            default:
                // Any other type yields no view, so the text-view setup below is skipped.
                view = null;
                break;
        }

        // Get a reference to the text-view
        if(view != null) {
            // Both layouts are searched for media_text; if a layout lacks it, textView stays null
            // and the size step is skipped.
            textView = view.findViewById(R.id.media_text);

            // Detect device font size
            float fontScale=getResources().getConfiguration().fontScale;
            Logger.debug(TAG, "scale : " + fontScale) ;

            if(textView != null) {
                // A larger system scale gets a smaller sp size, which caps the shown size.
                // Example: scale 1.1 × 18 sp = 19.8 and scale 1.3 × 14 sp = 18.2. Below 1.1 the
                // layout's own size is kept.
                if(fontScale >= 1.1 && fontScale < 1.2) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
                else if(fontScale >= 1.2 && fontScale < 1.3) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                else if(fontScale >= 1.3 && fontScale < 1.6) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
                else if(fontScale >= 1.6) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                }
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The reflection below works on the runtime class of this child manager.
        FragmentManager fragmentManager = getChildFragmentManager();

        try {
            // getDeclaredField looks only at the runtime FragmentManager class. AndroidX's has no
            // such field (its fragments live in a FragmentStore), so the failure is only logged.
            Field mAdded = fragmentManager.getClass().getDeclaredField("mAdded");
            mAdded.setAccessible(true);
            mAdded.set(fragmentManager, null);
        } catch (Exception e) {
            Logger.warn(TAG, e.toString());
        }

        try {
            // Each field is cleared in its own try, so a failed lookup of mAdded does not stop the
            // attempt on mActive.
            Field mActive = fragmentManager.getClass().getDeclaredField("mActive");
            mActive.setAccessible(true);
            mActive.set(fragmentManager, null);
        } catch (Exception e) {
            Logger.warn(TAG, e.toString());
        }

        // Any clearing of the child manager happens before the superclass tears down the view.
        super.onDestroyView();
    }

    /**
     * Tells a tap from a scroll on the WebView. fingerState is 0 for idle, 1 for one finger down,
     * 2 for moved at least 20 px, and 3 for a second finger or other action. ACTION_UP and
     * ACTION_CANCEL reset it to 0.
     */
    private class ClickTouchListener implements View.OnTouchListener {
        /**
         * The state lasts across events of one gesture and is reset to 0 on every ACTION_UP and
         * ACTION_CANCEL.
         */
        private int fingerState = 0; // 0 off 1 on 2 moved 3 two fingers
        private float downX = 0;
        private float downY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Coordinates are relative to the touched view and are compared with the ones saved at
            // ACTION_DOWN.
            final float finalEventX = event.getX();
            final float finalEventY = event.getY();
            Logger.debug(TAG, "event.action("+event.getX()+"/"+event.getY()+") : " + event.getAction());
            Logger.debug(TAG, "current fingerState : " + fingerState);
            // getAction() is not masked, so ACTION_POINTER_DOWN/UP carry index bits and land in
            // default, setting state 3.
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    fingerState = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    // States 0 and 1 count as a tap on release; a move or a second finger does not.
                    if (fingerState != 2 && fingerState != 3) {
                        fingerState = 0;
                        Logger.debug(TAG, "webView Click!!!");

                        // User Click the webView
                        trackEvent(contentDesc, contentUrl);
                        listener.onFragmentInteraction2(Uri.parse(contentUrl), contentDesc);
                    } else {
                        fingerState = 0;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // A down while the state is not idle means an earlier gesture did not end
                    // cleanly, so it is treated as multi-touch and cannot count as a tap.
                    if (fingerState == 0) {
                        fingerState = 1;
                    } else {
                        fingerState = 3;
                    }
                    Logger.debug(TAG, "webView Down!!!");
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (fingerState == 1 || fingerState == 2) {
                        // Computes the straight-line distance from the down point. Example: a move
                        // of 12 px across and 16 px down gives sqrt(144 + 256) = 20, which reaches
                        // the threshold and sets state 2.
                        double squaredX = Math.pow(finalEventX - downX, 2);
                        double squaredY = Math.pow(finalEventY - downY, 2);
                        double distance = Math.sqrt(squaredX + squaredY);
                        Logger.debug(TAG, "distance : " + distance);
                        if (distance >= 20) {
                            fingerState = 2;
                        }
                    } else {
                        // A move while idle or already in state 3 sets state 3, so that gesture
                        // cannot count as a tap.
                        fingerState = 3;
                        Logger.debug(TAG, "webView Moved!!!");
                    }
                    break;
                default:
                    fingerState = 3;
                    break;
            }
            // Returning false leaves every event to the WebView, so scrolling and link taps keep
            // working alongside the tap detection.
            return false;
        }
    }
}
