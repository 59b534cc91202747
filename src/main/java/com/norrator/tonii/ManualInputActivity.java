/*
 * Checks and saves an invoice typed in by hand. onCreate picks the mode: unless EMPTY_PAGE_EXTRA
 * is true, a map under "data" fills the form and is kept as editData. save checks the four fields
 * and works out the period section from the date. In edit mode it then deletes the old invoice's
 * items and row before writing the new row, so a changed number leaves no old copy behind. The
 * returned map starts from the edited values and the new values replace them.
 */
package com.norrator.tonii;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import app.database.BasicRecordStore;
import app.database.DetailStore;
import app.invoice.Invoice;

/**
 * A form for an invoice's number, date, random code and total, saved to table Basic as a manual
 * invoice. EMPTY_PAGE_EXTRA (the drawer) opens an empty form; "data" (the detail screen) edits that
 * manual invoice. On saving it returns RESULT_OK with the saved invoice as "data".
 */
public class ManualInputActivity extends BaseActivity {
	public static final String EMPTY_PAGE_EXTRA = "_empty_page";

	private HashMap<String, Object> editData;
	private EditText numberText, dateText, randomText, totalText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		numberText = findViewById(R.id.manual_number);
		dateText = findViewById(R.id.manual_date);
		randomText = findViewById(R.id.manual_random);
		totalText = findViewById(R.id.manual_total);
		if (!getIntent().getBooleanExtra(EMPTY_PAGE_EXTRA, false)) {
			// With neither extra, getSerializableExtra returns null and the form opens empty, as
			// with EMPTY_PAGE_EXTRA.
			editData = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
		}
		if (editData != null) {
			numberText.setText((String) editData.get("bNumber"));
			// Stored dates are "yyyy-MM-dd" followed by more text (save itself adds a trailing
			// space), so the first ten characters are the day.
			dateText.setText(((String) editData.get("bPurchaseDate")).substring(0, 10));
			randomText.setText((String) editData.get("bRandom"));
			totalText.setText(String.valueOf(editData.get("bTotal")));
		}
		findViewById(R.id.manual_save).setOnClickListener(v -> save());
	}

	private void save() {
		String number = numberText.getText().toString().trim().toUpperCase(Locale.TAIWAN);
		String date = dateText.getText().toString().trim();
		String random = randomText.getText().toString().trim();
		String total = totalText.getText().toString().trim();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
		// Strict parsing rejects day 31 in a 30-day month instead of rolling it over. Any parse
		// failure blanks the date, so the pattern check below fails and the error dialog shows.
		sdf.setLenient(false);
		try {
			sdf.parse(date);
		} catch (Exception e) {
			date = "";
		}
		// The number must be two letters and eight digits after upper-casing; the random code
		// exactly four digits or empty; the total one to nine digits, which keeps Integer.parseInt
		// within int range (999999999 at most).
		if (!number.matches("[A-Z]{2}\\d{8}") || !date.matches("\\d{4}-\\d{2}-\\d{2}") || !random.matches("(\\d{4})?") || !total.matches("\\d{1,9}")) {
			showMessageDialog(getString(R.string.manual_input_error));
			return;
		}
		// The section is the ROC year and the period's even month, as Invoice labels a period.
		Invoice period = new Invoice();
		// The year minus 1911 is followed by the month and the day with their leading zeros kept,
		// all run together as one text for setRocDate.
		period.setRocDate((Integer.parseInt(date.substring(0, 4)) - 1911) + date.substring(5, 7) + date.substring(8, 10));
		String section = period.getPeriodLabel();

		HashMap<String, Object> data = new HashMap<>();
		BasicRecordStore store = new BasicRecordStore(this);
		if (editData != null) {
			// The edited invoice is saved anew; its stored items belonged to the old values.
			data.putAll(editData);
			// Both deletes use the old number, because the new one may differ.
			new DetailStore(this).deleteDetail((String) editData.get("bNumber"));
			store.deleteWhereEquals("bNumber", (String) editData.get("bNumber"));
		}
		data.put("bNumber", number);
		// The trailing space follows the stored form, in which the day is followed by more text.
		data.put("bPurchaseDate", date + " ");
		data.put("bSection", section);
		data.put("bRandom", random);
		data.put("bTotal", Integer.parseInt(total));
		data.put("bType", getString(R.string.bType_other));
		data.put("bFrom", getString(R.string.bFrom_manual));
		data.put("bWin", "");
		// saveBasic gets the date without the trailing space, plus the shop, seller and store
		// fields carried over from the edited invoice (empty for a new one).
		store.saveBasic(number, date, text(data, "bShopName"), text(data, "bSellerNumber"), section, random,
				getString(R.string.bType_other), Integer.parseInt(total), getString(R.string.bFrom_manual), "", "", "",
				text(data, "bStoreName"), text(data, "bStoreID"), "", text(data, "bSellerAddress"),
				text(data, "bSellerLat"), text(data, "bSellerLon"), 0);

		Toast.makeText(getBaseContext(), getString(R.string.manual_input_saved, number), Toast.LENGTH_SHORT).show();
		Intent result = new Intent();
		result.putExtra("data", data);
		setResult(RESULT_OK, result);
		finish();
	}

	private static String text(HashMap<String, Object> data, String key) {
		// Missing keys become empty text so saveBasic gets no null for them; a value that is not a
		// String would throw ClassCastException.
		return data.get(key) != null ? (String) data.get(key) : "";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_manual_input;
	}

	@Override
	protected String getActivityTag() {
		return "ManualInputActivity";
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.title_activity_manual_input);
	}
}
