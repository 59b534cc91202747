/*
 * Seeds four invoices through InvoiceFixtures, opens the chart screen, and checks its pie chart
 * slices and the legend's category names, subtotals and shares for the current period.
 */
package com.norrator.tonii;

import static com.norrator.tonii.InvoiceFixtures.monthsFromNow;
import static com.norrator.tonii.InvoiceFixtures.text;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CustChartActivityTest {

    @Test
    public void thePeriodsSpendingIsChartedByCategoryWithItsLegend() {
        Calendar now = monthsFromNow(0), before = monthsFromNow(-2);
        String date = InvoiceFixtures.date(now), section = InvoiceFixtures.section(now);
        InvoiceFixtures.save("CH00000001", date, section, "scan", "", 300, "", "", 1);
        InvoiceFixtures.save("CH00000002", date, section, "hand", "", 100, "", "", 1);
        InvoiceFixtures.save("CH00000003", date, section, "scan", "", 200, "", "", 3);
        // Dated two months back, this invoice falls outside the charted period, so its 999 counts
        // nowhere.
        InvoiceFixtures.save("CH00000004", InvoiceFixtures.date(before), InvoiceFixtures.section(before), "scan", "", 999, "", "", 1);
        CustChartActivity activity = Robolectric.buildActivity(CustChartActivity.class).setup().get();

        // The invoices whose last argument is 1 add up to 300 + 100 = 400 (食品) and the one with 3
        // to 200 (娛樂), giving two slices; 400 / 600 shows as 66.67% and 200 / 600 as 33.33%.
        assertEquals(2, ((PieChart) activity.findViewById(R.id.chart)).getData().getDataSet().getEntryCount());
        RecyclerView legend = InvoiceFixtures.list(activity, R.id.chart_legend);
        assertEquals("食品", text(legend, 0, R.id.chart_category));
        assertEquals("400元", text(legend, 0, R.id.chart_sub_total));
        assertEquals("66.67%", text(legend, 0, R.id.chart_percent));
        assertEquals("娛樂", text(legend, 1, R.id.chart_category));
        assertEquals("33.33%", text(legend, 1, R.id.chart_percent));
    }
}
