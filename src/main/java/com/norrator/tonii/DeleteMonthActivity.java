/*
 * Lists the months that hold scanned invoices and deletes one after confirmation. loadMonths turns
 * each "yyyy-MM" month from the store into a row map, and the adapter calls onClick with the row
 * index in the view's tag. After a delete, the same query builds the rows again for the adapter.
 * Items are deleted before invoices, because the Detail delete finds its rows through Basic.
 */
package com.norrator.tonii;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.adapter.MonthAdapter;
import app.database.BasicRecordStore;

/**
 * The months that hold scanned invoices; deleting a month removes its scanned invoices and their
 * items from this device.
 */
public class DeleteMonthActivity extends BaseActivity implements MonthAdapter.OnMonthDeleteListener {

	private MonthAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RecyclerView list = findViewById(R.id.monthList);
		list.setLayoutManager(new LinearLayoutManager(this));
		adapter = new MonthAdapter(this, loadMonths(), this);
		list.setAdapter(adapter);
	}

	/** One row per "yyyy-MM" month, shown as the ROC year and the month. */
	private ArrayList<Map<String, String>> loadMonths() {
		ArrayList<Map<String, String>> months = new ArrayList<>();
		for (String month : new BasicRecordStore(this).getScannedMonths()) {
			Map<String, String> row = new HashMap<>();
			row.put("month", month);
			// The ROC year is the Gregorian year minus 1911, and parseInt drops the month's
			// leading zero, so "05" shows as 5.
			row.put("yearTxt", (Integer.parseInt(month.substring(0, 4)) - 1911) + " 年");
			row.put("monthTxt", Integer.parseInt(month.substring(5, 7)) + " 月");
			months.add(row);
		}
		return months;
	}

	@Override
	public void onClick(View v) {
		// The view's tag is read as an Integer index into the adapter's rows.
		final Map<String, String> month = adapter.getMonth((Integer) v.getTag());
		new AlertDialog.Builder(this)
				.setTitle(R.string.notice)
				.setMessage(getString(R.string.deleteMonth_rusure, month.get("yearTxt") + month.get("monthTxt")))
				.setPositiveButton(R.string.delete, (dialog, which) -> deleteMonth(month.get("month")))
				.setNeutralButton(R.string.dont, null)
				.show();
	}

	private void deleteMonth(String month) {
		// One argument array serves both deletes: the bFrom value that marks scanned invoices, and
		// the "yyyy-MM" month matched against the first seven characters of bPurchaseDate.
		String[] args = {getString(R.string.bFrom_scan), month};
		SQLiteDatabase db = new BasicRecordStore(this).getWritableDatabase();
		// Detail rows must go first: they are found through their Basic rows, so deleting Basic
		// first would leave them unmatched and kept.
		db.delete("Detail", "dNumber IN (SELECT bNumber FROM Basic WHERE bFrom = ? AND substr(bPurchaseDate,1,7) = ?)", args);
		db.delete("Basic", "bFrom = ? AND substr(bPurchaseDate,1,7) = ?", args);
		db.close();
		// The list is rebuilt from the database, so a month left without scanned invoices
		// disappears.
		adapter.setMonths(loadMonths());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_delete_month;
	}

	@Override
	protected String getActivityTag() {
		return "DeleteMonthActivity";
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.title_activity_delete_month);
	}
}
