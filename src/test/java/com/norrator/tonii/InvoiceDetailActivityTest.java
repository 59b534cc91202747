/*
 * Robolectric tests for the invoice detail screen. Each test saves a row with InvoiceFixtures and
 * opens the screen with that row as its "data" extra. Where items come from a server, the test
 * polls the detail table until one row exists for the number, then lays the list out and reads it.
 * Tests cover the scan and carrier item sources, the map, compare and search choices, the store
 * name fetched for a scanned invoice, deletion with and without a reachable server, and editing
 * through the manual input screen.
 */
package com.norrator.tonii;

import static com.norrator.tonii.InvoiceFixtures.monthsFromNow;
import static com.norrator.tonii.InvoiceFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.Calendar;
import java.util.HashMap;

import app.adapter.InvoiceDetailAdapter;
import app.common.AppUtils;
import app.common.VolleyManager;
import app.database.BasicRecordStore;
import app.database.DetailStore;
import stubserver.StubServer;
import testing.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class InvoiceDetailActivityTest {

    private final Context context = InvoiceFixtures.context();

    /**
     * The saved row is read back and passed as the extra, so the screen starts from what the
     * database holds. The number must already be saved, or row's get(0) throws.
     */
    private InvoiceDetailActivity open(String number) {
        Intent intent = new Intent(context, InvoiceDetailActivity.class).putExtra("data", InvoiceFixtures.row(number));
        return Robolectric.buildActivity(InvoiceDetailActivity.class, intent).setup().get();
    }

    private boolean hasDetail(String number) {
        // True when exactly one detail row exists. The number is pasted into the SQL text, so it
        // must contain no quote.
        return new DetailStore(context).queryDetails("WHERE dNumber = '" + number + "'").size() == 1;
    }

    @Test
    public void scannedInvoiceItemsComeFromTheEInvoiceApiWithMapAndPriceCompareChoices() throws Exception {
        LocalServers.start();
        // Saved as a scanned invoice with a random code and a total of 0. Opening the screen
        // fetches its items from the local server.
        InvoiceFixtures.save("RA87650139", "2026-10-20", "11510", "scan", "9012", 0, "11223344", "", 0);
        InvoiceDetailActivity activity = open("RA87650139");
        LocalServers.await(() -> hasDetail("RA87650139"));

        RecyclerView list = InvoiceFixtures.list(activity, R.id.recyclerView);
        // Position 0 is the header with the store name, and the items follow from position 1.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("轉角咖啡", text(list, 0, R.id.invoiceDetailStoreTxt));
        assertEquals("拿鐵 × 1", text(list, 1, R.id.invoiceDetailLeftTxt));
        // The row was saved with a total of 0. Fetching the details replaced it with 137.
        assertEquals(137, InvoiceFixtures.row("RA87650139").get("bTotal"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_map).performClick();
        assertEquals("geo:0,0?q=新北市板橋區文化路一段50號", shadowOf(activity).getNextStartedActivity().getData().toString());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.invoiceDetaillBg).performClick();
        // Tapping an item shows dialog 9987. Its item 0 starts the compare screen with the item's
        // name, and item 1 opens a web search for it.
        shadowOf((AlertDialog) InvoiceFixtures.dialog(activity, 9987).getDialog()).clickOnItem(0);
        Intent compare = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompareActivity.class.getName(), compare.getComponent().getClassName());
        assertEquals("拿鐵", compare.getStringExtra("_criteria"));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.invoiceDetaillBg).performClick();
        shadowOf((AlertDialog) InvoiceFixtures.dialog(activity, 9987).getDialog()).clickOnItem(1);
        assertEquals("https://www.google.com/#q=拿鐵", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void carrierInvoiceItemsComeFromTheCarrierApi() throws Exception {
        LocalServers.start();
        AppUtils.saveLoginData(context, "K7p2Vq9x", "/AB+12CD", "0912345678");
        // The from value is the barcode form string, so the items come through the carrier call
        // with the saved login data rather than the scan call.
        InvoiceFixtures.save("QZ10000002", "2026-11-20", "11512", context.getString(R.string.bForm_barcode), "5678", 217, "13572468", "大家買量販店", 0);
        InvoiceDetailActivity activity = open("QZ10000002");
        LocalServers.await(() -> hasDetail("QZ10000002"));

        RecyclerView list = InvoiceFixtures.list(activity, R.id.recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("洗碗精 × 1", text(list, 2, R.id.invoiceDetailLeftTxt));
    }

    @Test
    public void scannedInvoiceGetsItsStoreNameAndIsDeletedHereAndOnTheServer() throws Exception {
        StubServer server = LocalServers.start();
        // The shop is saved empty, so the store name shown later can only come from the server.
        InvoiceFixtures.save("ST00000001", "2026-12-08", "11512", "scan", "1234", 80, "13572468", "", 0);
        InvoiceDetailActivity activity = open("ST00000001");
        LocalServers.await(() -> "大家買量販".equals(InvoiceFixtures.row("ST00000001").get("bStoreName")));
        assertEquals("大家買量販", text(InvoiceFixtures.list(activity, R.id.recyclerView), 0, R.id.invoiceDetailTypeTxt));

        // Delete asks first, through a platform AlertDialog, and its positive button is pressed.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The local row is already gone once the looper idles, before the screen finishes.
        assertEquals(0, new BasicRecordStore(context).queryAllRows("WHERE bNumber = 'ST00000001'").size());
        LocalServers.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The stub's state records the deleted number, showing the delete request reached it.
        assertTrue(server.state().contains("ST00000001"));
    }

    @Test
    public void anAddressThatArrivesLaterIsShownWithItsMapButton() {
        Calendar now = monthsFromNow(0);
        // A manual row with no seller address, so the header starts without one.
        InvoiceFixtures.save("MA12345806", InvoiceFixtures.date(now), InvoiceFixtures.section(now), "hand", "", 100, "", "", 0);
        InvoiceDetailActivity activity = open("MA12345806");
        RecyclerView list = InvoiceFixtures.list(activity, R.id.recyclerView);
        // With no address the map button is INVISIBLE, which keeps its space in the layout.
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_map).getVisibility());

        HashMap<String, Object> data = InvoiceFixtures.row("MA12345806");
        data.put("bSellerAddress", "新北市板橋區文化路一段50號");
        ((InvoiceDetailAdapter) list.getAdapter()).setHeaderData(data);
        // Laying the list out again rebinds the header with the new data.
        View header = InvoiceFixtures.list(activity, R.id.recyclerView).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, header.findViewById(R.id.btn_map).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.invoiceDetailStoreAddrTxt).getVisibility());
    }

    @Test
    public void manualInvoiceShowsItsPrizeAndCanBeEdited() {
        InvoiceFixtures.savePrizeDataForThisPeriod();
        Calendar now = monthsFromNow(0);
        // The number ends in 805, the additional sixth prize that the fixture's prize data draws
        // this period.
        InvoiceFixtures.save("MA12345805", InvoiceFixtures.date(now), InvoiceFixtures.section(now), "hand", "", 100, "", "", 0);
        InvoiceDetailActivity activity = open("MA12345805");
        RecyclerView list = InvoiceFixtures.list(activity, R.id.recyclerView);
        // The number is split after its two letters, followed by a line with the prize name and
        // amount.
        assertEquals("MA-12345805\n中增開六獎 2 百元", text(list, 0, R.id.invoiceDetailIDTxt));
        // readable needs a contrast of at least 4.5 to 1 against the nearest filled background.
        assertTrue(InvoiceFixtures.readable(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.invoiceDetailIDTxt)));

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        // The edit intent captured from the detail screen starts the input screen, which must be
        // prefilled with the saved total.
        ManualInputActivity input = Robolectric.buildActivity(ManualInputActivity.class, edit.intent).setup().get();
        assertEquals("100", ((EditText) input.findViewById(R.id.manual_total)).getText().toString());
        ((EditText) input.findViewById(R.id.manual_total)).setText("150");
        input.findViewById(R.id.manual_save).performClick();
        // The input screen's result is delivered to the detail screen by hand, with the captured
        // intent, result code and data.
        shadowOf(activity).receiveResult(edit.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(150, InvoiceFixtures.row("MA12345805").get("bTotal"));
        // After saving 150 the screen restarts itself with the updated row and finishes.
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals(150, ((HashMap<?, ?>) reopened.getSerializableExtra("data")).get("bTotal"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteThatCannotReachTheServerStillClosesTheScreen() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // No server listens on this port, so the delete request fails.
        VolleyManager.useLocalServers("http://localhost:" + closed, null);
        // Manual, without a random code: nothing is fetched on opening.
        InvoiceFixtures.save("ST00000002", "2026-12-08", "11512", "hand", "", 80, "", "", 0);
        InvoiceDetailActivity activity = open("ST00000002");
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Even though the request fails, the screen finishes with RESULT_OK and the local row is
        // gone.
        LocalServers.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, new BasicRecordStore(context).queryAllRows("WHERE bNumber = 'ST00000002'").size());
    }
}
