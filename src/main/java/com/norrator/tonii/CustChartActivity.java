package com.norrator.tonii;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.adapter.ChartAdapter;
import app.database.BasicRecordStore;

/**
 * Spending statistics: the current two-month period's totals by stored category, as a pie chart
 * with the ChartAdapter legend. Opened only once the statistics consent is stored.
 */
public class CustChartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The period starts on the first day of its odd month. The end is the first day after the
		// period, because stored purchase dates carry the time after the day.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MONTH, -(start.get(Calendar.MONTH) % 2));
		start.set(Calendar.DAY_OF_MONTH, 1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.MONTH, 2);
		TextView range = findViewById(R.id.chart_range);
		range.setText(getString(R.string.invoiceListSection, String.valueOf(start.get(Calendar.YEAR) - 1911),
				String.valueOf(start.get(Calendar.MONTH) + 1), String.valueOf(start.get(Calendar.MONTH) + 2)));

		String[] names = getResources().getStringArray(R.array.chart_categories);
		List<PieEntry> entries = new ArrayList<>();
		for (HashMap<String, Object> row : new BasicRecordStore(this).getSummaryByPeriod(start.getTime(), end.getTime())) {
			String category = String.valueOf(row.get("category"));
			int index = category.matches("\\d+") ? Integer.parseInt(category) : -1;
			entries.add(new PieEntry((Integer) row.get("total"), index >= 0 && index < names.length ? names[index] : "其他"));
		}
		PieChart chart = findViewById(R.id.chart);
		chart.setData(new PieData(new PieDataSet(entries, getActionBarTitle())));
		chart.invalidate();
		RecyclerView legend = findViewById(R.id.chart_legend);
		legend.setLayoutManager(new LinearLayoutManager(this));
		legend.setAdapter(new ChartAdapter(entries));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_cust_chart;
	}

	@Override
	protected String getActivityTag() {
		return "CustChartActivity";
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.title_activity_cust_chart);
	}
}
