/*
 * Follows a hand-entered invoice from the manual input form into storage and then into the invoice
 * list. Prize data for the current period is saved first so the stored row can be checked against
 * it. A save with blank fields must raise a dialog, while a filled form must finish with
 * RESULT_OK.
 */
package com.norrator.tonii;

import static com.norrator.tonii.InvoiceFixtures.monthsFromNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ManualInputActivityTest {

    @Test
    public void manualInvoiceIsSavedAppearsInTheListAndGetsItsPrizeCheck() {
        InvoiceFixtures.savePrizeDataForThisPeriod();
        Calendar now = monthsFromNow(0);
        Intent empty = new Intent(InvoiceFixtures.context(), ManualInputActivity.class).putExtra(ManualInputActivity.EMPTY_PAGE_EXTRA, true);
        ManualInputActivity activity = Robolectric.buildActivity(ManualInputActivity.class, empty).setup().get();

        activity.findViewById(R.id.manual_save).performClick();
        // The blank form's save must be answered by the dialog the fixtures look up under 9997.
        assertNotNull(InvoiceFixtures.dialog(activity, 9997));
        ((EditText) activity.findViewById(R.id.manual_number)).setText("ma12345805");
        ((EditText) activity.findViewById(R.id.manual_date)).setText(InvoiceFixtures.date(now));
        ((EditText) activity.findViewById(R.id.manual_total)).setText("120");
        activity.findViewById(R.id.manual_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The number was typed in lower case but is stored under its upper-case form, MA12345805,
        // with "hand" as its source and the period and total from the form.
        HashMap<String, Object> row = InvoiceFixtures.row("MA12345805");
        assertEquals("hand", row.get("bFrom"));
        assertEquals(InvoiceFixtures.section(now), row.get("bSection"));
        assertEquals(120, row.get("bTotal"));
        InvoiceListActivity list = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        RecyclerView rows = InvoiceFixtures.list(list, R.id.recyclerView);
        // The list formats the same number as MA-12345805, with a hyphen after the two letters and
        // the R.string.win text after it, and expects it in the row at position 1.
        assertEquals("MA-12345805" + list.getString(R.string.win), InvoiceFixtures.text(rows, 1, R.id.invoiceID));
    }
}
