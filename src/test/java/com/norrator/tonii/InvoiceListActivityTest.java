/*
 * Robolectric tests for the invoice list screen. The screen groups saved rows under a period
 * header that shows their count and total. The tests drive its menus, search categories, winners
 * mode, downloads and uploads. Helpers lay the list out before reading it, choose an item in the
 * download menu, or choose an item in the more-features dialog (title 9979) and then idle. Tests
 * that need a server start LocalServers and poll the database or the stub's recorded state.
 */
package com.norrator.tonii;

import static com.norrator.tonii.InvoiceFixtures.clickPositive;
import static com.norrator.tonii.InvoiceFixtures.dialog;
import static com.norrator.tonii.InvoiceFixtures.monthsFromNow;
import static com.norrator.tonii.InvoiceFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.adbert.AdbertNativeAD;
import com.adbert.AdbertNativeADListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.HashMap;

import app.common.AppUtils;
import app.database.BasicRecordStore;
import app.database.DetailStore;
import stubserver.StubServer;
import testing.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class InvoiceListActivityTest {

    private final Context context = InvoiceFixtures.context();

    private static RecyclerView list(InvoiceListActivity activity) {
        return InvoiceFixtures.list(activity, R.id.recyclerView);
    }

    /** The one invoice (after its period's header) that the list shows. */
    private static String onlyNumber(InvoiceListActivity activity) {
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        return text(list, 1, R.id.invoiceID);
    }

    /**
     * Opens the download menu and picks an item in the platform AlertDialog it shows. Below, 0
     * uploads and 1 fetches carrier invoices.
     */
    private static void download(InvoiceListActivity activity, int item) {
        shadowOf(activity).clickMenuItem(R.id.action_download);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * The more-features menu is a DialogFragment found by its title argument. Idling afterwards
     * runs the chosen item's work.
     */
    private static void moreFunctions(InvoiceListActivity activity, int item) {
        shadowOf(activity).clickMenuItem(R.id.action_more_features);
        shadowOf((AlertDialog) dialog(activity, 9979).getDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsThePeriodWithCountAndTotalMovesBackOpensARowAndShowsWinnersOnly() {
        // Two rows fall in this period and one falls two months back. AB00000805 wins under the
        // fixture's prize data.
        InvoiceFixtures.savePrizeDataForThisPeriod();
        InvoiceFixtures.save("AB00000001", monthsFromNow(0), "scan", 100);
        InvoiceFixtures.save("AB00000805", monthsFromNow(0), "hand", 50);
        InvoiceFixtures.save("AB00000003", monthsFromNow(-2), "scan", 70);
        InvoiceListActivity activity = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        // The statistics consent asked on opening is stored once confirmed.
        clickPositive(dialog(activity, 9999));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("statistics_status__++", false));

        RecyclerView list = list(activity);
        // This period's header plus its two rows; the header totals 100 + 50 = 150.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("2張 / 150元", text(list, 0, R.id.invoiceListCountTxt));

        // The back arrow in the header moves to the previous period. The list is laid out again
        // before it is read.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lastRangeImg).performClick();
        list = list(activity);
        assertEquals("1張 / 70元", text(list, 0, R.id.invoiceListCountTxt));
        assertTrue(text(list, 1, R.id.invoiceID).startsWith("AB-00000003"));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.invoiceListll).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvoiceDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AB00000003", ((HashMap<?, ?>) next.getSerializableExtra("data")).get("bNumber"));

        // A new screen in winners mode shows only the winning row, with the win label appended to
        // its number.
        Intent winners = new Intent(context, InvoiceListActivity.class).putExtra("showWinningInvoice", true);
        InvoiceListActivity winning = Robolectric.buildActivity(InvoiceListActivity.class, winners).setup().get();
        assertEquals("AB-00000805" + activity.getString(R.string.win), onlyNumber(winning));
    }

    /** A native ad that arrives, where the stand-in reports no fill. */
    @Implements(AdbertNativeAD.class)
    public static class FilledAd {
        @Implementation
        protected void setListener(AdbertNativeADListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onReceived("filled"));
        }
    }

    @Test
    @Config(shadows = FilledAd.class)
    public void aSearchWithoutAdsDropsTheAdShownBeforeAndListsEveryInvoice() {
        // Six invoices, all with 123 in their numbers, so the number search below matches each
        // one.
        for (int i = 1; i <= 6; i++) {
            InvoiceFixtures.save("AD" + i + "0000123", monthsFromNow(0), "scan", 10);
        }
        InvoiceListActivity activity = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        // The header and six invoices leave one slot, at position 6, for the ad that arrived.
        assertEquals(8, list(activity).getAdapter().getItemCount());

        // Choosing the number category makes the query below search invoice numbers.
        activity.findViewById(R.id.searchCate_id).performClick();
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("123", false);
        RecyclerView list = list(activity);
        // Header plus six invoices, with no ad slot. Position 6 now holds an invoice.
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(text(list, 6, R.id.invoiceID).startsWith("AD-"));
    }

    @Test
    public void searchFindsInvoicesByNumberShopAndItemText() {
        Calendar now = monthsFromNow(0);
        String date = InvoiceFixtures.date(now), section = InvoiceFixtures.section(now);
        InvoiceFixtures.save("AB00000805", date, section, "scan", "1234", 50, "", "好鄰居便利商店", 0);
        InvoiceFixtures.save("AB00000002", date, section, "scan", "1234", 80, "", "轉角咖啡", 0);
        // An item line is stored for AB00000002 only, so the content search can match it alone.
        new DetailStore(context).saveDetail("AB00000002", "轉角咖啡", "{\"details\":[{\"description\":\"拿鐵\",\"quantity\":\"1\",\"amount\":\"80\"}]}");
        InvoiceListActivity activity = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        SearchView search = activity.findViewById(R.id.searchView);

        activity.findViewById(R.id.searchCate_id).performClick();
        search.setQuery("805", false);
        assertTrue(onlyNumber(activity).startsWith("AB-00000805"));

        // The shop category lists the saved shops. Choosing item 1 fills the query with that
        // shop's name.
        activity.findViewById(R.id.searchCate_shop).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("轉角咖啡", search.getQuery().toString());
        assertTrue(onlyNumber(activity).startsWith("AB-00000002"));

        // Through the items in table Detail, joined on its dNumber.
        activity.findViewById(R.id.searchCate_content).performClick();
        search.setQuery("拿鐵", false);
        assertTrue(onlyNumber(activity).startsWith("AB-00000002"));
    }

    @Test
    public void carrierInvoicesOfThePeriodAreFetchedAndSavedAndAWrongCodeAsksToEditIt() throws Exception {
        LocalServers.start();
        AppUtils.saveLoginData(context, "K7p2Vq9x", "/AB+12CD", "0912345678");
        InvoiceListActivity activity = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        // Item 1 fetches this period's carrier invoices with the saved login data.
        download(activity, 1);
        BasicRecordStore store = new BasicRecordStore(context);
        // The seed dates QZ10000001 today, so the period always holds it.
        LocalServers.await(() -> store.queryAllRows("WHERE bNumber = 'QZ10000001'").size() == 1);
        assertEquals(activity.getString(R.string.bForm_barcode), InvoiceFixtures.row("QZ10000001").get("bFrom"));
        assertEquals(1, new DetailStore(context).queryDetails("WHERE dNumber = 'QZ10000001' AND dDetail LIKE '%御飯糰%'").size());
        // The list shows the header plus one row for each fetched QZ invoice.
        assertEquals(1 + store.queryAllRows("WHERE bNumber LIKE 'QZ%'").size(), list(activity).getAdapter().getItemCount());

        // With a first login value the stub does not accept, the fetch ends in dialog 9965.
        // Confirming it opens the profile screen with _modify_encrypt_ set.
        AppUtils.saveLoginData(context, "wrong000", "/AB+12CD", "0912345678");
        download(activity, 1);
        LocalServers.await(() -> dialog(activity, 9965) != null);
        clickPositive(dialog(activity, 9965));
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("_modify_encrypt_", false));
    }

    @Test
    public void scannedInvoicesAreUploadedForAMemberAndOthersAreAskedToJoin() throws Exception {
        StubServer server = LocalServers.start();
        InvoiceFixtures.save("UP00000001", monthsFromNow(0), "scan", 60);
        // A barcode is saved but no uid, so uploading shows the join dialog 9990, and confirming
        // it starts member registration.
        context.getSharedPreferences("myData", Context.MODE_PRIVATE).edit().putString("barCode", "/ZZ+0000").apply();
        InvoiceListActivity activity = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();

        download(activity, 0);
        clickPositive(dialog(activity, 9990));
        assertEquals(RegisterMemberActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Once a uid is saved, the same menu item uploads the scanned row.
        context.getSharedPreferences("myData", Context.MODE_PRIVATE).edit().putString("uid", "jobs9-member").apply();
        download(activity, 0);
        // The stub records each upload under the member's uid, with the invoice number mapped to
        // its source.
        LocalServers.await(() -> server.state().contains("\"jobs9-member\":{\"UP00000001\":\"scan\"}"));
    }

    @Test
    public void moreFunctionsOpenWinnersStatisticsAfterConsentManualInputAndDeleteMonths() {
        InvoiceListActivity activity = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();

        // Item 0 switches the search to winning invoices and fills the query with their label.
        moreFunctions(activity, 0);
        assertEquals("中獎發票", ((TextView) activity.findViewById(R.id.search_src_text)).getText().toString());

        // Item 1 needs consent through dialog 9978 before the chart screen starts.
        moreFunctions(activity, 1);
        clickPositive(dialog(activity, 9978));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("statistics_status__++", false));
        assertEquals(CustChartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Item 2 starts manual input for a result with request code 1, and item 3 starts the
        // delete-months screen.
        moreFunctions(activity, 2);
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        moreFunctions(activity, 3);
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertNotNull(delete);
        assertEquals(DeleteMonthActivity.class.getName(), delete.getComponent().getClassName());
    }

    @Test
    public void searchKeepsEveryRowOfAPeriodSavedUnderItsOddAndEvenMonth() {
        // May and June share one period though their sections differ, and July is in the next
        // period. All three numbers contain 805.
        InvoiceFixtures.save("AB00001805", "2026-05-05", "11505", "scan", "1234", 10, "", "", 0);
        InvoiceFixtures.save("AB00002805", "2026-06-05", "11506", "scan", "1234", 20, "", "", 0);
        InvoiceFixtures.save("AB00003805", "2026-07-05", "11507", "scan", "1234", 40, "", "", 0);
        InvoiceListActivity activity = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        activity.findViewById(R.id.searchCate_id).performClick();
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("805", false);
        RecyclerView list = list(activity);
        // Two headers plus three rows. The newer period comes first with 40; the older one holds 2
        // rows, 10 + 20 = 30.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("1張 / 40元", text(list, 0, R.id.invoiceListCountTxt));
        assertEquals("2張 / 30元", text(list, 2, R.id.invoiceListCountTxt));
    }

    @Test
    public void winnersSkipAnInvoiceWithoutDateOrSection() {
        InvoiceFixtures.savePrizeDataForThisPeriod();
        InvoiceFixtures.save("AB00000805", monthsFromNow(0), "hand", 50);
        // A row with no date or section must be left out of winners without stopping the list.
        InvoiceFixtures.save("AB00000901", "", "", "hand", "1234", 30, "", "", 0);
        Intent winners = new Intent(context, InvoiceListActivity.class).putExtra("showWinningInvoice", true);
        InvoiceListActivity winning = Robolectric.buildActivity(InvoiceListActivity.class, winners).setup().get();
        assertEquals("AB-00000805" + winning.getString(R.string.win), onlyNumber(winning));
    }
}
