/*
 * Drives the price-comparison screen under Robolectric in its local and cloud modes, checking the
 * rows it shows, what a tapped row starts, and how the search box, sort menu and consent dialogs
 * steer the search. Local cases seed the invoice and detail stores and set BaseActivity.myLocation
 * by hand. Cloud cases point the app at LocalServers and poll with its await helper until the
 * list's adapter is replaced by the reply. The helpers row and confirm lay out the list and answer
 * the fragment dialog tagged "dialog", idling the main looper so posted work runs before each
 * check.
 */
package com.norrator.tonii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;

import app.common.AppUtils;
import app.common.VolleyManager;
import app.database.BasicRecordStore;
import app.database.DetailStore;
import testing.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class CompareActivityTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @After
    public void forgetLocation() {
        // myLocation is static and outlives the activity, so without this reset a location set in
        // one test would give distances in the next.
        BaseActivity.myLocation = null;
    }

    private void saveInvoice(String number) {
        // These shop coordinates sit 0.01 degree of latitude north of the location the first test
        // sets (25.03, 121.56), which the row shows as 1.11公里, roughly 111 km per degree times
        // 0.01.
        saveInvoice(number, "25.04", "121.56");
    }

    private void saveInvoice(String number, String latitude, String longitude) {
        // Only the number and coordinates vary. The 22334455 here is the same id the first test
        // stores shop data under, and the row shows that shop name rather than the one saved with
        // the details.
        new BasicRecordStore(context).saveBasic(number, "2026-10-20", "", "22334455", "11510", "1111", "其他",
                150, "scan", "", "", "", "", "", "", "", latitude, longitude, 0);
    }

    /** The row's item, shop, price, date and distance. */
    private static String row(RecyclerView list, int position) {
        // A RecyclerView creates view holders only once it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null. The 1600-pixel height leaves room for the
        // few rows these tests read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.item, R.id.shopName, R.id.price, R.id.date, R.id.distance}) {
            TextView view = row.findViewById(id);
            // A hidden field is written as "-", so an expected string ending "|-|" asserts that
            // the distance view is not visible, whatever text it still holds.
            text.append(view.getVisibility() == View.VISIBLE ? view.getText() : "-").append('|');
        }
        return text.toString();
    }

    private static void confirm(CompareActivity compare, int dialogId, int button) {
        // Idling first lets the pending fragment transaction commit, so the dialog can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) compare.getSupportFragmentManager().findFragmentByTag("dialog");
        // The "title" argument tells which dialog opened, for example 9983 for the notice and 9982
        // for the consent.
        assertEquals(dialogId, dialog.getArguments().getInt("title"));
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Idle again so the work the button triggers has run before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localPricesOfAnItemComeFromSavedInvoiceDetails() {
        saveInvoice("LB20261020");
        new DetailStore(context).saveDetail("LB20261020", "示範商店", "{\"invDate\":\"20261020\",\"details\":["
                + "{\"description\":\"豆漿 450ml\",\"unitPrice\":\"30\"},{\"description\":\"飯糰\",\"unitPrice\":\"40\"}]}");
        AppUtils.saveStoreData(context, "22334455", "{\"storeid\":\"\",\"id\":\"22334455\",\"shop\":\"示範商店 信義店\"}");
        // No Play services here, so no fused location arrives; this is the last location it would give.
        Location here = new Location("fused");
        here.setLatitude(25.03);
        here.setLongitude(121.56);
        BaseActivity.myLocation = here;

        // As the detail screen's choice "內建功能" (dialog 9987) opens it.
        Intent search = new Intent(context, CompareActivity.class).putExtra("_criteria", "豆漿").putExtra("_search_category", 0);
        // setup() takes the activity to resumed, so the search named by the "_criteria" extra runs
        // at once; category 0 is the local search.
        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class, search).setup().get();
        RecyclerView list = compare.findViewById(R.id.recyclerView);
        // Only the 豆漿 item matches; 飯糰 on the same invoice is filtered out.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("豆漿 450ml|示範商店 信義店|30元|購買日期：2026-10-20|1.11公里|", row(list, 0));

        // Tapping a local result opens the invoice detail screen, passing the invoice's stored row
        // as a HashMap keyed by column names such as bNumber.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(compare).getNextStartedActivity();
        assertEquals(InvoiceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("LB20261020", ((HashMap<?, ?>) detail.getSerializableExtra("data")).get("bNumber"));

        // An item from a shop with no coordinates: the reused row shows no distance.
        saveInvoice("LB20261022", "", "");
        new DetailStore(context).saveDetail("LB20261022", "示範商店", "{\"invDate\":\"20261022\",\"details\":[{\"description\":\"鮮奶\",\"unitPrice\":\"60\"}]}");
        ((SearchView) compare.findViewById(R.id.searchView)).setQuery("鮮奶", true);
        // Submitting the new query replaces the list, so position 0 now holds 鮮奶 in the row view
        // that showed a distance before; it must now be hidden.
        assertEquals("鮮奶|示範商店 信義店|60元|購買日期：2026-10-22|-|", row(list, 0));
    }

    @Test
    public void cloudResultsComeAgainAfterTheScreenReturnsAndAnUnreadableReplyEndsTheSearch() throws Exception {
        LocalServers.start();
        Intent search = new Intent(context, CompareActivity.class).putExtra("_criteria", "鮮奶").putExtra("_search_category", 1);
        ActivityController<CompareActivity> screen = Robolectric.buildActivity(CompareActivity.class, search).setup();
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        // The adapter becomes a CompareAdapter only when the stub server's reply has been handled,
        // so the test waits for it rather than asserting straight away.
        LocalServers.await(() -> list.getAdapter() instanceof app.adapter.CompareAdapter);
        assertEquals(3, list.getAdapter().getItemCount());
        // Back in the foreground the loader starts again and sends the same query.
        RecyclerView.Adapter first = list.getAdapter();
        screen.pause().stop().restart().start().resume();
        // Each reply installs a new adapter instance, so a changed reference shows that the second
        // query came back.
        LocalServers.await(() -> list.getAdapter() != first);
        assertEquals(3, list.getAdapter().getItemCount());

        // Port 0 lets the system pick a free port. The handler answers every path with status 200
        // and an HTML page instead of the reply the screen expects; length 0 sends the body
        // chunked, ended by close().
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>busy</html>".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        page.start();
        try {
            VolleyManager.useLocalServers("http://127.0.0.1:" + page.getAddress().getPort(), null);
            RecyclerView.Adapter second = list.getAdapter();
            ((SearchView) screen.get().findViewById(R.id.searchView)).setQuery("鮮奶", true);
            LocalServers.await(() -> list.getAdapter() != second);
            // An unreadable reply still ends the search: the list is replaced with an empty one
            // and the no-data toast appears.
            assertEquals(0, list.getAdapter().getItemCount());
            assertEquals("查詢無資料", ShadowToast.getTextOfLatestToast());
        } finally {
            // Done in finally so the stub server is running again for later tests even when an
            // assertion above fails.
            page.stop(0);
            LocalServers.start();
        }
    }

    @Test
    public void cloudSearchNeedsConsentAndSortsByTheChosenKey() throws Exception {
        LocalServers.start();
        saveInvoice("LB20261021");
        // Built with no extras, so the screen opens with no search of its own.
        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class).setup().get();
        SearchView searchBox = compare.findViewById(R.id.searchView);
        // false only fills the box; nothing is submitted until the later setQuery with true.
        searchBox.setQuery("鮮奶", false);
        // Neither member nor carrier: only the notice, and the typed item is not searched in the cloud.
        compare.findViewById(R.id.searchCate_online).performClick();
        // The notice has only the neutral button to close it; no toast afterwards shows no search
        // ran.
        confirm(compare, 9983, DialogInterface.BUTTON_NEUTRAL);
        assertNull(ShadowToast.getLatestToast());

        // A stored uid makes the user a member, so the same tap now opens the consent dialog, and
        // accepting it saves the consent key checked below.
        context.getSharedPreferences("myData", Context.MODE_PRIVATE).edit().putString("uid", "member-1").commit();
        compare.findViewById(R.id.searchCate_online).performClick();
        confirm(compare, 9982, DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_cloud_search_tos_+", false));

        // Without a location the search goes out without coordinates and the distances are 0 (hidden).
        searchBox.setQuery("鮮奶", true);
        RecyclerView list = compare.findViewById(R.id.recyclerView);
        LocalServers.await(() -> list.getAdapter() instanceof app.adapter.CompareAdapter);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("鮮奶 936ml|轉角咖啡|72元|購買日期：2026-10-20|-|", row(list, 0));
        // The stub server dates this row today, so the expected date is built from
        // LocalDate.now().
        assertEquals("鮮奶 936ml|好鄰居便利商店|85元|購買日期：" + LocalDate.now() + "|-|", row(list, 2));

        RecyclerView.Adapter byPrice = list.getAdapter();
        // Choosing this menu item reruns the search and installs a new adapter, after which the
        // row dated today moves from position 2 to the top.
        shadowOf(compare).clickMenuItem(R.id.action_price_order_date);
        LocalServers.await(() -> list.getAdapter() != byPrice);
        assertEquals("鮮奶 936ml|好鄰居便利商店|85元|購買日期：" + LocalDate.now() + "|-|", row(list, 0));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(compare).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), page.getComponent().getClassName());
        // The row view's tag holds the link, and the viewer receives the same string as "_url".
        assertEquals(list.findViewHolderForAdapterPosition(0).itemView.getTag(), page.getStringExtra("_url"));
        // The link is a page the server serves for that row.
        try (InputStream in = new URL(page.getStringExtra("_url")).openStream()) {
            String shown = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(shown.contains("鮮奶 936ml") && shown.contains("好鄰居便利商店"));
        }
    }

    @Test
    public void localSearchShowsItsResultsWhenTheFirstListWasEmpty() {
        // The activity is set up before anything is saved, so its first list is empty and the
        // submitted search must replace it.
        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class).setup().get();
        saveInvoice("LB20261023");
        new DetailStore(context).saveDetail("LB20261023", "示範商店", "{\"invDate\":\"20261023\",\"details\":[{\"description\":\"鮮奶\",\"unitPrice\":\"60\"}]}");
        ((SearchView) compare.findViewById(R.id.searchView)).setQuery("鮮奶", true);
        RecyclerView list = compare.findViewById(R.id.recyclerView);
        assertTrue(row(list, 0).startsWith("鮮奶|"));
    }
}
