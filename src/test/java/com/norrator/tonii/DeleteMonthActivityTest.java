/*
 * Saves invoices in two months, opens the month list, and deletes the earlier month through its
 * button and confirmation dialog, then checks both the list and the stores. Only scanned invoices
 * are expected to go, along with their saved details.
 */
package com.norrator.tonii;

import static com.norrator.tonii.InvoiceFixtures.monthsFromNow;
import static com.norrator.tonii.InvoiceFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import app.database.BasicRecordStore;
import app.database.DetailStore;

@RunWith(RobolectricTestRunner.class)
public class DeleteMonthActivityTest {

    @Test
    public void monthsWithScannedInvoicesAreListedAndDeletingOneRemovesItsScannedInvoices() {
        Calendar before = monthsFromNow(-1);
        InvoiceFixtures.save("DM00000001", monthsFromNow(0), "scan", 10);
        InvoiceFixtures.save("DM00000002", before, "scan", 20);
        // A hand-entered invoice in the earlier month, which must survive the deletion.
        InvoiceFixtures.save("DM00000003", before, "hand", 30);
        new DetailStore(InvoiceFixtures.context()).saveDetail("DM00000002", "", "{\"details\":[]}");
        DeleteMonthActivity activity = Robolectric.buildActivity(DeleteMonthActivity.class).setup().get();

        RecyclerView months = InvoiceFixtures.list(activity, R.id.monthList);
        assertEquals(2, months.getAdapter().getItemCount());
        // Position 1 is the earlier month. The year is shown in ROC years (minus 1911) and the
        // month is one-based because Calendar.MONTH counts from 0.
        assertEquals((before.get(Calendar.YEAR) - 1911) + " 年", text(months, 1, R.id.yearTxt));
        assertEquals((before.get(Calendar.MONTH) + 1) + " 月", text(months, 1, R.id.monthTxt));

        months.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deleteMonth).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so the deletion and the list refresh run before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, months.getAdapter().getItemCount());
        ArrayList<HashMap<String, Object>> left = new BasicRecordStore(InvoiceFixtures.context()).queryAllRows("ORDER BY bNumber");
        // Only DM00000002 is gone; the hand-entered DM00000003 from the same month stays, and the
        // detail row saved for DM00000002 is removed with it.
        assertEquals(2, left.size());
        assertEquals("DM00000001", left.get(0).get("bNumber"));
        assertEquals("DM00000003", left.get(1).get("bNumber"));
        assertEquals(0, new DetailStore(InvoiceFixtures.context()).queryDetails("WHERE dNumber = 'DM00000002'").size());
    }
}
