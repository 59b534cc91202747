/*
 * Robolectric tests for the home screen. Before each test the local servers start. open builds the
 * activity and waits until the grid list has one child view for each adapter item. The tests then
 * read rows through texts and check what taps and menu items start through Robolectric's record of
 * started activities. confirm handles the app's confirmation dialogs by idling the main looper,
 * checking the dialog's title argument, pressing the positive button and idling again. Further
 * tests cover the adapter's header, the reusable card view, the bitmap cache and the start-screen
 * preference.
 */
package com.norrator.tonii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import app.adapter.FrontUIAdapter;
import app.common.AppUtils;
import app.common.BitmapLruCache;
import app.common.VolleyManager;
import app.invoice.FunctionCardData;
import com.norrator.view.FunctionItemCard;
import testing.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class FrontUIActivityTest {

    /**
     * Runs before every test, so each one starts against LocalServers. The offline test repoints
     * VolleyManager at a closed port after this has run.
     */
    @Before
    public void servers() throws Exception {
        LocalServers.start();
    }

    /**
     * setup() takes the activity through create, start and resume with the given intent. The wait
     * polls until the adapter is set and the list shows one child per item, so callers can index
     * children by adapter position.
     */
    private static FrontUIActivity open(Intent intent) throws Exception {
        FrontUIActivity activity = Robolectric.buildActivity(FrontUIActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.grid_view);
        LocalServers.await(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return activity;
    }

    /**
     * Depth-first, each TextView's text followed by "|"; a TextView's own children are not visited
     * and other leaf views add nothing. Example: a group holding a TextView "A" and a nested group
     * with "B" yields "A|B|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    private static void confirm(FrontUIActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is looked up by the tag "dialog". If none is shown,
        // findFragmentByTag gives null and the next line throws, failing the test.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // The title argument carries the id the caller expects, so confirming the wrong dialog
        // fails here before its button is pressed.
        assertEquals(id, dialog.getArguments().getInt("title"));
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling again runs what the positive button posted to the main looper, before the caller
        // checks started intents or preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeDataComesFromTheServer() throws Exception {
        FrontUIActivity activity = open(new Intent());
        // The server answered: the request's headers are a map, which Volley's stack needs.
        assertEquals(activity.getString(R.string.msg_latest_data_updated), ShadowToast.getTextOfLatestToast());
        RecyclerView list = activity.findViewById(R.id.grid_view);
        // Child 0 of the grid is the carousel header, and this response gives it three pages.
        ViewPager header = (ViewPager) list.getChildAt(0);
        assertEquals(3, header.getAdapter().getCount());
        assertTrue(texts(header).contains("本期中獎號碼"));
        // The prize table is built from the saved prize string.
        WebView table = header.findViewById(R.id.media_webview);
        // The shadow keeps the last data passed to loadDataWithBaseURL, so this reads the HTML the
        // table was filled with.
        assertTrue(shadowOf(table).getLastLoadDataWithBaseURL().data.contains("40283516"));
        assertTrue(texts(list.getChildAt(1)).endsWith("|下載手機條碼雲端發票|開獎時間與領獎方式|"));
        // The response is also saved, and the stored prize string begins with the served value.
        assertTrue(AppUtils.getPrizeData(activity).startsWith("201&115/9/10/"));
        // Paging through the carousel's pages detaches the first one.
        header.setCurrentItem(1);
        header.setCurrentItem(2);
        // Idling lets the pager settle on page 2 after two moves, so the check below sees where it
        // stopped.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, header.getCurrentItem());
        // Refreshing asks the server again and builds a new carousel holding its first two pages.
        ShadowToast.reset();
        // The refresh item is passed straight to onOptionsItemSelected through a fake menu item,
        // with no menu inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        assertEquals(activity.getString(R.string.label_refreshing), ShadowToast.getTextOfLatestToast());
        // The first wait is for the second success toast. The second compares view identity, so it
        // passes only once a new header view replaced the old one and the grid again has three
        // children.
        LocalServers.await(() -> activity.getString(R.string.msg_latest_data_updated).equals(ShadowToast.getTextOfLatestToast()));
        LocalServers.await(() -> list.getChildAt(0) != header && list.getChildCount() == 3);
        assertEquals("本期中獎號碼|雲端發票 月月抽|", texts(list.getChildAt(0)));
    }

    @Test
    public void aHeaderSetWhileCardsAreShownMovesEveryCardDown() throws Exception {
        FrontUIActivity activity = open(new Intent());
        List<FunctionCardData> cards = new ArrayList<>();
        for (String title : new String[]{"第一張", "第二張"}) {
            FunctionCardData card = new FunctionCardData(FunctionCardData.DEFAULT_TYPE);
            card.setHeader(title);
            cards.add(card);
        }
        FrontUIAdapter adapter = new FrontUIAdapter(cards, activity);
        // list idles the looper, then measures and lays the list out, so rows are bound. It is
        // called again after each adapter change so the new rows bind.
        RecyclerView list = InvoiceFixtures.list(activity, R.id.grid_view);
        list.setAdapter(adapter);
        InvoiceFixtures.list(activity, R.id.grid_view);
        TextView header = new TextView(activity);
        header.setText("標頭");
        // The header is set after the two cards are already on screen. Positions 1 and 2 below
        // show each card moved down by one.
        adapter.setHeaderView(header);
        InvoiceFixtures.list(activity, R.id.grid_view);
        assertEquals(3, list.getChildCount());
        assertEquals("標頭|", texts(list.findViewHolderForAdapterPosition(0).itemView));
        assertEquals("第一張|", texts(list.findViewHolderForAdapterPosition(1).itemView));
        assertEquals("第二張|", texts(list.findViewHolderForAdapterPosition(2).itemView));
    }

    @Test
    public void offlineTheSavedHomeDataIsShown() throws Exception {
        int closed;
        // Port 0 asks the system for a free port. Once the socket is closed nothing listens there,
        // so requests to it fail to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Volley's requests for this test go to the closed port, so the home data request fails.
        VolleyManager.useLocalServers("http://localhost:" + closed, null);
        // Nothing saved yet: the built-in home data and prize numbers.
        FrontUIActivity activity = open(new Intent());
        assertEquals(activity.getString(R.string.msg_update_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(texts(activity.findViewById(R.id.grid_view)).startsWith("請連線網路更新資料|"));

        // The JSON has the shape the home screen reads: one media page, one news row and a prize
        // string. Reopening must render this saved copy instead of the built-in data.
        AppUtils.saveMainInfo(activity, "{\"loto\":{\"media\":[{\"id\":0,\"type\":\"img\",\"src\":\"\",\"text\":\"上次的首頁\",\"url\":\"\",\"con\":\"xtonii\"}],"
                + "\"news\":[{\"img\":\"local://tv.png\",\"text\":\"上次的消息\",\"con\":\"xtonii\"}],\"prize\":\"1&x\"}}");
        activity = open(new Intent());
        assertTrue(texts(activity.findViewById(R.id.grid_view)).startsWith("上次的首頁||上次的消息|"));
    }

    @Test
    public void cardsAndHeaderPagesOpenTheActionTheyName() throws Exception {
        FrontUIActivity activity = open(new Intent());
        RecyclerView list = activity.findViewById(R.id.grid_view);
        // The first news row names "invoicelist".
        ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(InvoiceListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A tap on the prize table names "xtonii".
        WebView table = list.getChildAt(0).findViewById(R.id.media_webview);
        // The table is tapped with a down and an up at one point and time, since it reacts to
        // touch events and not to performClick.
        long t = SystemClock.uptimeMillis();
        table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(NewNumberCheckerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // onFragmentInteraction2 takes a Uri and an action name. Each call below checks the intent
        // that one action starts.
        activity.onFragmentInteraction2(Uri.parse("https://app-site.example/tonii_list.html"), "viewer");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://app-site.example/tonii_list.html", viewer.getStringExtra("_url"));
        // For the video action the Uri is only an id, appended to the watch address and passed as
        // the _url extra.
        activity.onFragmentInteraction2(Uri.parse("abc123"), "youtube");
        assertEquals("http://www.youtube.com/watch?v=abc123", shadowOf(activity).getNextStartedActivity().getStringExtra("_url"));
        activity.onFragmentInteraction2(Uri.parse("https://app-site.example/"), "browser");
        assertEquals(Uri.parse("https://app-site.example/"), shadowOf(activity).getNextStartedActivity().getData());
        activity.onFragmentInteraction2(Uri.parse("https://www.facebook.com/examplepage"), "facebook");
        assertEquals(Uri.parse("https://www.facebook.com/examplepage"), shadowOf(activity).getNextStartedActivity().getData());
        // The store action asks first. confirm presses the positive button of dialog 9995, and
        // only then is the market intent started.
        activity.onFragmentInteraction2(Uri.parse("com.example.app"), "store");
        confirm(activity, 9995);
        assertEquals(Uri.parse("market://details?id=com.example.app"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void onlyATapOnThePrizeTableOpensTheChecker() throws Exception {
        FrontUIActivity activity = open(new Intent());
        WebView table = ((RecyclerView) activity.findViewById(R.id.grid_view)).getChildAt(0).findViewById(R.id.media_webview);
        long t = SystemClock.uptimeMillis();
        int down = MotionEvent.ACTION_DOWN, move = MotionEvent.ACTION_MOVE, up = MotionEvent.ACTION_UP, cancel = MotionEvent.ACTION_CANCEL;
        // A scroll after a cancelled touch, a pinch, then a tap after a cancelled touch.
        int[][] gestures = {{down, cancel, down, move, up}, {down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), move, up}, {down, cancel, down, up}};
        // Every event uses x 5. Moves put y at 200 instead of 5, a shift of 195 pixels, and the
        // pointer-down in the second gesture adds a second pointer at index 1.
        for (int[] gesture : gestures)
            for (int action : gesture) table.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, action == move ? 200 : 5, 0));
        // Of the three gestures only the final tap starts an activity. The null after it shows
        // nothing else was queued, because each getNextStartedActivity call removes the intent it
        // returns.
        assertEquals(NewNumberCheckerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reusedCardShowsItsTitleAgain() throws Exception {
        // The activity is built but not set up, so it only serves as the card's context.
        FunctionItemCard card = new FunctionItemCard(Robolectric.buildActivity(FrontUIActivity.class).get(), null);
        FunctionCardData news = new FunctionCardData(FunctionCardData.DEFAULT_TYPE);
        FunctionCardData titled = new FunctionCardData(FunctionCardData.DEFAULT_TYPE);
        titled.setHeader("開獎資訊");
        // Binding an untitled card, then a titled one, must show the title. Binding the untitled
        // one again must leave the first child's divider unset, so the titled binding's state does
        // not carry over to the next item.
        card.setInformation(news);
        card.setInformation(titled);
        assertEquals(View.VISIBLE, card.findViewById(R.id.title_info).getVisibility());
        card.setInformation(news);
        assertNull(((android.widget.LinearLayout) card.getChildAt(0)).getDividerDrawable());
    }

    @Test
    public void imageCacheKeepsAboutThreeScreensOfBitmaps() {
        DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        BitmapLruCache cache = new BitmapLruCache(RuntimeEnvironment.getApplication());
        // Each bitmap is one full screen at 4 bytes a pixel (ARGB_8888). After four puts the
        // oldest, u0, has been evicted.
        for (int i = 0; i < 4; i++) cache.putBitmap("u" + i, Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888));
        assertNull(cache.getBitmap("u0"));
        // size() is measured in bytes here, and integer division by one screen's bytes counts
        // whole screens. On a 100×200 screen a bitmap is 80,000 bytes, and any size from 240,000
        // up to 319,999 gives 3.
        assertEquals(3, cache.size() / (m.widthPixels * m.heightPixels * 4));
    }

    @Test
    public void footerBarcodeScanAndStartScreenChoice() throws Exception {
        // Camera permission is granted up front for the scan step at the end of this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The extra's key and value are spelled as shown. With them the screen asks at once about
        // the start screen, and confirming dialog 9996 stores "2" under launchPref.
        FrontUIActivity activity = open(new Intent().putExtra("_swwitch", "_switch"));
        confirm(activity, 9996);
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity).getString("launchPref", "1"));
        // A fresh launcher reads that preference and forwards to the home screen.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(FrontUIActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.barcode_container).performClick();
        assertEquals(CardContainerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.v_scan).performClick();
        // Scanning first shows dialog 9989. Only after it is confirmed is the capture screen
        // started.
        confirm(activity, 9989);
        assertEquals(ContinuousCaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
