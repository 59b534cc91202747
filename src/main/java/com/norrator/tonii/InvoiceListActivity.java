/*
 * Shows the invoices kept in the local BasicRecordStore one two-month period at a time. From this
 * list the user can step between periods, search, list winning invoices, and download or upload
 * invoices through background loaders. The current period lives in rangeBundle, which
 * buildPeriodBundle fills in. refreshList queries rows for a WHERE condition, groupDatasBySection
 * turns them into header-plus-rows groups in datas, and refreshAdapter hands that list to the
 * RecyclerView. Downloads start in startInvoiceLoader and onCreateLoader, and onLoadFinished
 * writes each returned invoice to the Basic and Detail stores before reloading the period.
 * onCreate must create dbHelper before initSearchView, and must find both views before the first
 * refreshList call.
 */
package com.norrator.tonii;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.InvoiceListAdapter;
import app.common.AppUtils;
import app.common.Logger;
import app.common.VolleyManager;
import app.database.BasicRecordStore;
import app.database.DetailStore;
import app.dialog.CustomDialogFragment;
import app.loader.InvoiceListLoader;
import app.loader.UploadScanInvoiceLoader;
import analytics.ActionBuilder;
import analytics.AnalyticsTracker;

import com.norrator.tonii.application.InvoiceApplication;
import com.norrator.view.CustomSearchView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Map<Integer, Object>>, DialogInterface.OnClickListener {

	private static final String TAG = "InvoiceListActivity";

	private FirebaseAnalytics analytics;
	/**
	 * Static, so each analytics user property below is set at most once per process, across every
	 * instance of this activity.
	 */
	private static boolean scanDownloadedFlag = false;
	private static boolean handDownloadedFlag = false;
	private static boolean carrierDownloadedFlag = false;
	BasicRecordStore dbHelper;
	RecyclerView recyclerView;
	SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Header maps (range and total) and invoice rows in display order; outside search, a single
	 * entry means the shown period has no rows.
	 */
	ArrayList<HashMap<String, Object>> datas; //for recyclerView adapter data source
	/**
	 * Result of searchWinningInvoice, grouped like datas; item clicks read from it while
	 * isSearchMode is true.
	 */
	ArrayList<HashMap<String,Object>> winningDatas;
	/**
	 * Current period: invPeriod, rangeStr, start and end from buildPeriodBundle, plus type and did
	 * once startInvoiceLoader has used it.
	 */
	Bundle rangeBundle = new Bundle();
	/**
	 * Last condition given to refreshList, run again by onRestart.
	 */
	String searchCondition = "";
	TextView noSearchResultView;

	/**
	 * Loader types put into the bundle; upload and all also serve as fixed loader ids, while range
	 * loads take fresh ids from loaderId.
	 */
	final int loaderTypeRange = 2;
	final int loaderTypeUpload = 1;
	final int loaderTypeAll = 0;
	/**
	 * Starts at the range value and only grows, so range loads (the first one gets id 3) never
	 * reuse the fixed ids 0 and 1.
	 */
	int loaderId = loaderTypeRange;
	/**
	 * Last loader built by onCreateLoader; onBackPressed cancels it while the refresh spinner
	 * shows.
	 */
	androidx.loader.content.Loader<Map<Integer, Object>> loader = null;
	/**
	 * Months between the shown period and the current one, moved in steps of 2; range downloads
	 * run only while it is zero or negative.
	 */
	int rangeOffset = 0;
	private final int loaderTypeNone = 0;
	private final int loaderTypeOne = 1;
	CustomSearchView searchView;
	boolean isSearching;

	/**
	 * Groups built by groupDatasBySection, each a header map followed by its rows; cleared at the
	 * start of every grouping.
	 */
	ArrayList<ArrayList<HashMap<String,Object>>> sectionGroups = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics = FirebaseAnalytics.getInstance(this);
		dbHelper = new BasicRecordStore(this);

		// initSearchView reads dbHelper, so it must come after the store is created.
		initSearchView();

		// Builds the period that holds today; if this throws, rangeBundle stays the empty Bundle
		// from its initializer.
		try{
			Calendar calendar = Calendar.getInstance();
			rangeBundle = buildPeriodBundle(calendar);
		}catch(Exception e){
		}

		noSearchResultView = findViewById(R.id.noSearchResult);

		recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
		// Pulling down downloads the shown period unless a search or the winning list is showing.
		swipeRefreshLayout.setOnRefreshListener(this::refreshFromServer);

		// This must run before the loader start and the size check below, because it first assigns
		// datas. initSearchView and noSearchResultView must already be set, since refreshList
		// uses both.
		refreshListWithCurRange();

		// Downloads on open only when isMatchDownloadPolicy allows today's date.
		if (isMatchDownloadPolicy()) {
			startInvoiceLoader(loaderTypeRange, rangeBundle);
		} else {
			Logger.debug(TAG, "not match any download policy");
		}

		// A size of 1 is the empty-period header, so the statistics consent dialog is offered only
		// when the period has rows, consent is not stored yet and the save_statistics_status_pref
		// setting is on, which defaults to true.
		if (datas.size() != 1 && !PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("statistics_status__++", false))
			if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("save_statistics_status_pref", true))
				showDialog(9999, Uri.EMPTY);
		// An intent asking for winning invoices opens the winning list after the normal list has
		// been built.
		if(getIntent().hasExtra("showWinningInvoice") && getIntent().getExtras().getBoolean("showWinningInvoice")) {
			searchWinningInvoice();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.debug(TAG, "onCreateOptionsMenu invoked!!");
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_invoice_list, menu);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so the extra check below sees it.
		setIntent(intent);
		if(getIntent().hasExtra("showWinningInvoice") && getIntent().getExtras().getBoolean("showWinningInvoice")) {
			searchWinningInvoice();
		}
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.title_activity_invoice_list);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		if (id == R.id.action_delete) {
			startActivity(new Intent(this, DeleteMonthActivity.class));
		}

		else if (id == R.id.action_download) {
			showDownloadDialog();
		}
		else if(id == R.id.action_more_features){
			// Label order must match the option indexes handled in onClick: 0 winning, 1
			// statistics, 2 manual input, 3 delete.
			String[] menuItems = {"中獎發票","消費統計","手動輸入發票","刪除掃描發票"};
			Bundle b = new Bundle();
			b.putStringArray("_arrays__", menuItems);
			b.putInt("title", 9979);
			CustomDialogFragment.newInstanceWithListener(b, this).show(getSupportFragmentManager(), "dialog");
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles the more-features list; option is the index of the chosen label.
	 */
	@Override
	public void onClick(DialogInterface dialog, int option) {
		switch(option){
			case 0:
				searchWinningInvoice();
				break;
			case 1:
				// Statistics open directly once consent is stored; otherwise dialog 9978 asks
				// first, and onConfirm handles the answer.
				if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("statistics_status__++", false))
					this.openChartActivity();
				else
					showDialog(9978, Uri.EMPTY);
				break;
			case 2:
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), ManualInputActivity.class);
				// Request code 1 marks manual input in onActivityResult.
				startActivityForResult(intent, 1);
				break;
			case 3:
				intent = new Intent();
				intent.setClass(getBaseContext(), DeleteMonthActivity.class);
				startActivity(intent);
				break;
		}
	}

	private void openChartActivity(){
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getBaseContext(), CustChartActivity.class);
		this.startActivity(intent);
	}

	@Override
	public void onConfirm(int dialogId, Uri uri) {
		super.onConfirm(dialogId, uri);
		switch (dialogId) {
			// Both consent dialogs turn statistics on (9978 through BaseActivity) and send the "xstat" request.
			case 9999:
				// Stores consent here, then pushes datas to the adapter again before queuing the
				// request.
				PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putBoolean("statistics_status__++", true).apply();
				refreshAdapter();
				VolleyManager.getInstance(getBaseContext()).addToRequestQueue(this.createAuthRequest("xstat"));
				break;
			case 9978:
				// BaseActivity has stored the consent and opened the chart.
				refreshAdapter();
				VolleyManager.getInstance(getBaseContext()).addToRequestQueue(this.createAuthRequest("xstat"));
				break;
			case 9965:
				this.openProfileActivity();
				break;
			case 10000:
				Logger.warn(TAG,"ENCRYPT_ERROR");
				break;
		}
	}

	/**
	 * Opens the profile screen with _modify_encrypt_ set, the answer to dialog 9965.
	 */
	private void openProfileActivity() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("_modify_encrypt_", true);
		intent.setClass(getBaseContext(), ProfileActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Request code 0 is the detail screen and 1 is manual input. An OK result from either reloads
	 * the whole period, while any other result that carries data updates only the row for its
	 * bNumber in place.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0 && resultCode == RESULT_OK) {
			this.refreshListWithCurRange();
		}
		else if(requestCode == 1 && resultCode == RESULT_OK) {
			this.refreshListWithCurRange();
		}
		else if((requestCode == 0 || requestCode == 1) && data != null) {
			String innerNumber = data.getExtras().getString("bNumber");
			// Quotes in the number are doubled so it stays inside the SQL literal; a missing
			// bNumber becomes the text null.
			String whereCondition = "WHERE bNumber = '" + String.valueOf(innerNumber).replace("'", "''") + "'";
			ArrayList<HashMap<String, Object>> row = dbHelper.queryAllRows(whereCondition);
			if (row.size() > 0) {
				InvoiceListAdapter adapter = (InvoiceListAdapter)recyclerView.getAdapter();
				if (adapter != null) {
					adapter.updateInvoice(row.get(0));
				}
			}
			// Shop and store names may have changed, so the search suggestions are refreshed.
			searchView.setTypeNames(dbHelper.getShopAndStoreNames());
		}
	}

	/**
	 * Receives clicks from the adapter. The two range arrows move the period; any other view must
	 * carry its Integer list position as its tag.
	 */
	private void onInvoiceItemClick(View view) {
		if(view.getId() == R.id.lastRangeImg || view.getId() == R.id.nextRangeImg) {
			// A period spans two months, so one step is 2 months, and start is always the first
			// day of an odd month, so the result is again a period start. Example: start
			// 2023/07/01 with the next arrow gives 2023/09/01 and period 11210.
			int tmpOffset = view.getId() == R.id.lastRangeImg ? -2 : 2;
			rangeOffset += tmpOffset;
			try {
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
				Date targetDate = sdf.parse(rangeBundle.getString("start"));
				// A null parse result falls back to today.
				calendar.setTime(targetDate == null ? Calendar.getInstance().getTime() : targetDate);
				calendar.add(Calendar.MONTH, tmpOffset);
				rangeBundle = buildPeriodBundle(calendar);
				refreshListWithCurRange();
				// Only an empty period, holding just its header, triggers a download;
				// startInvoiceLoader still skips it while rangeOffset is positive.
				if (datas.size() == 1) {
					startInvoiceLoader(loaderTypeRange, rangeBundle);
				}
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			return;
		}

		if (view.getTag() == null)
			return;
		if (!(view.getTag() instanceof Integer))
			return;

		int position = (int) view.getTag();
		// In search mode positions index winningDatas; otherwise they index datas, and rows whose
		// headline value is set are not opened.
		if(isSearchMode()) {
			if(winningDatas != null && position < winningDatas.size()) {
				Intent intent = new Intent(this, InvoiceDetailActivity.class);
				intent.putExtra("data", winningDatas.get(position));
				// Request code 0 lets onActivityResult refresh the list or this one row
				// afterwards.
				this.startActivityForResult(intent, 0);
			}
		}
		else {
			if (datas != null && position < datas.size() && datas.get(position).get("headline") == null) {
				Intent intent = new Intent(this, InvoiceDetailActivity.class);
				intent.putExtra("data", datas.get(position));
				this.startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Only stops the spinner; datas is left untouched.
	 */
	@Override
	public void onLoaderReset(androidx.loader.content.Loader<Map<Integer, Object>> loader) {
		this.setLoadingState(false);
	}

	/**
	 * Reads the loader's map. Key 0 is compared with three status texts, key 2 holds either the
	 * Integer 1 after an upload or the list of downloaded invoices, and key 3 holds an optional
	 * error text. Status errors show a dialog or message without touching the store, and every
	 * branch ends by stopping the spinner.
	 */
	@Override
	public void onLoadFinished(androidx.loader.content.Loader<Map<Integer, Object>> loader, Map<Integer, Object> data) {
		Logger.debug(TAG, "onLoadFinished invoked!!");
		if (data.get(0).equals("cardencrypt_err")) {
			this.showDialog(9965, Uri.EMPTY);
		} else if (data.get(0).equals("connect_error")) {
			postMessage(getString(R.string.loader_connect_error));
		} else if (data.get(0).equals("json_error")) {
			Logger.verbose(TAG,"don't alert!!!");
		} else if(data.containsKey(2) && (data.get(2) instanceof Integer) && (Integer)data.get(2) == 1){
			postMessage(getString(R.string.uploadFinished));
		} else {
			int addCounter = 0;
			// Each item is a map from the service whose values are copied into saveBasic's
			// arguments.
			for (Map<String, Object> invItem : (List<Map<String, Object>>) data.get(2)) {
				String bNumber = (String) invItem.get("invNum");
				String bDate = (String) invItem.get("invDate");
				String bTime = (String) invItem.get("invTime");
				String bDonateMark = (String) invItem.get("donateMark");
				Logger.verbose(TAG, "bDonateMark : "+bDonateMark);
				String bPeriod = (String) invItem.get("invPeriod");
				String bShopName = (String) invItem.get("sellerName");
				String bSellerNumber = (String) invItem.get("sellerID");
				String bSellerAddress = (String) invItem.get("sellerAddress");
				String bSellerLatitude = String.valueOf(invItem.get("sellerlat"));
				Logger.verbose(TAG, bNumber+"bSellerLatitude : "+bSellerLatitude);
				String bSellerLongitude = String.valueOf(invItem.get("sellerlon"));
				Logger.verbose(TAG, bNumber+"bSellerLongitude : "+bSellerLongitude);
				Logger.verbose(TAG, bNumber+"bSellerAddress : "+bSellerAddress);
				// cat and amount must hold Integer values, since the casts unbox them.
				int bCategory = (int) invItem.get("cat");
				Logger.verbose(TAG, bNumber+"bCategory : "+bCategory);
				String bStoreName = (String) invItem.get("storeID");

				// A donateMark of "1" stores donated whatever win holds; otherwise a missing win
				// becomes an empty string.
				String bWin = bDonateMark.equals("1")?"donated":(invItem.get("win") != null?(String)invItem.get("win"):"");
				String bRandom = invItem.get("random") != null?(String)invItem.get("random"):"";
				// A missing store id or the <ID> value clears both the store name and the seller
				// number.
				if (bStoreName == null || bStoreName.equals("<ID>")) {
					bStoreName = "";
					bSellerNumber = "";
				}
				int bTotal = (int) invItem.get("amount");
				// Every downloaded invoice gets the 'other' type label.
				String bType = getString(R.string.bType_other);
				String bFrom;
				// cardType picks the source label stored as bFrom. inv and hand share the manual
				// label, and any code not listed counts as a device source. Each branch also sets
				// its analytics user property the first time that source is seen in this process.
				switch ((String) invItem.get("cardType")) {
					case "inv":
					case "hand":
						bFrom = getString(R.string.bFrom_manual);
						if(!handDownloadedFlag) {
							handDownloadedFlag = true;
							analytics.setUserProperty("TONII_HAS_HAND", "true");
						}
						break;
					case "scan":
						bFrom = getString(R.string.bFrom_scan);
						if(!scanDownloadedFlag) {
							scanDownloadedFlag = true;
							analytics.setUserProperty("TONII_HAS_SCAN", "true");
						}
						break;
					case "1K0001":
						bFrom = getString(R.string.bFrom_easyCard);
						if(!carrierDownloadedFlag) {
							carrierDownloadedFlag = true;
							analytics.setUserProperty("TONII_HAS_CARRIER", "true");
						}
						break;
					case "2G0001":
						bFrom = getString(R.string.bFrom_icash);
						if(!carrierDownloadedFlag) {
							carrierDownloadedFlag = true;
							analytics.setUserProperty("TONII_HAS_CARRIER", "true");
						}
						break;
					case "3J0002":
						bFrom = getString(R.string.bForm_barcode);
						if(!carrierDownloadedFlag) {
							carrierDownloadedFlag = true;
							analytics.setUserProperty("TONII_HAS_CARRIER", "true");
						}
						break;
					default:
						bFrom = getString(R.string.bFrom_device);
						if(!carrierDownloadedFlag) {
							carrierDownloadedFlag = true;
							analytics.setUserProperty("TONII_HAS_CARRIER", "true");
						}
						break;
				}

				Logger.verbose(TAG, "bFrom : "+bFrom);

				// addCounter counts the items for which saveBasic reports a new entry; the detail
				// JSON is saved for every item either way.
				boolean isNewEntry = dbHelper.saveBasic(bNumber, bDate, bShopName, bSellerNumber, bPeriod, bRandom, bType, bTotal, bFrom, "", bWin, "", "", bStoreName, bTime, bSellerAddress, bSellerLatitude, bSellerLongitude, bCategory);
				Logger.verbose(TAG,"isNewNumber ? "+isNewEntry);
				Logger.verbose(TAG,"newCount ? "+addCounter);
				if (isNewEntry)
					addCounter++;
				String jsonStr = (String) invItem.get("jsonStr");
				Logger.verbose(TAG,"bNumber : "+bNumber);
				Logger.verbose(TAG,"bShopName : "+bShopName);
				Logger.verbose(TAG,"jsonStr : "+jsonStr);
				new DetailStore(getBaseContext()).saveDetail(bNumber, bShopName, jsonStr);
				if(winningMenuItem != null && !winningMenuItem.isVisible()){
					winningMenuItem.setVisible(true);
				}
			}

			// Reloads the shown period from the store so the saved rows appear.
			refreshListWithCurRange();

			// Example: 3 new entries show the addInvoice message with 3; a load with only updates
			// shows a short toast.
			if (addCounter > 0) {
				this.postMessage(getString(R.string.addInvoice, addCounter));
			}
			else{
				Toast.makeText(getBaseContext(), getString(R.string.updateFinished), Toast.LENGTH_SHORT).show();
			}
			// Key 3 can carry an error from a load that still returned invoices, so it is checked
			// after saving.
			String errorStr = (String)data.get(3);
			if("cardencrypt_err".equals(errorStr))
				this.showDialog(9965, Uri.EMPTY);
			if ("gov_error".equals(errorStr))
				this.showDialog(9962, Uri.EMPTY);
		}
		this.setLoadingState(false);
	}

	/**
	 * Builds one group from datas[start..end], both ends inclusive: a header map with range and
	 * total, then the rows. bSection must be a three-character year followed by a month, as in
	 * 11208.
	 */
	private void addHeaderSection(ArrayList<HashMap<String,Object>> datas, int start, int end) {

		Logger.debug(TAG,"addHeaderData(" + start + "/" + end + ") invoked!!");

		ArrayList<HashMap<String, Object>> tmpDatas = new ArrayList<>();

		HashMap<String, Object> headerData = new HashMap<>();

		String tmpSectionStr = (String) datas.get(start).get("bSection");
		Logger.verbose(TAG,"addHeaderData-->bSection : "+tmpSectionStr);
		String rangeYear = tmpSectionStr.substring(0, 3);
		int tmpSectionVal = Integer.parseInt(tmpSectionStr.substring(3));
		String rangeStartMonth = String.valueOf(Integer.parseInt(tmpSectionStr.substring(3)));
		String rangeEndMonth = rangeStartMonth;
		// The header spans the section's pair of months. Example: 11208 is even, so start becomes
		// 7 and the range reads 112, 7, 8; 11207 gives the same range.
		if(tmpSectionVal % 2 != 0){
			rangeEndMonth = String.valueOf(tmpSectionVal + 1);
		}
		else{
			rangeStartMonth = String.valueOf(tmpSectionVal - 1);
		}
		headerData.put("range", getString(R.string.invoiceListSection, rangeYear, rangeStartMonth, rangeEndMonth));
		int tmpTotal = 0;
		for(int p = start; p <= end; p++){
			HashMap<String, Object> tmpItem = datas.get(p);
			tmpDatas.add(tmpItem);
			try {
				// Rows whose bTotal is missing or not an Integer are left out of the sum but still
				// counted.
				tmpTotal = tmpTotal + (int)tmpItem.get("bTotal");
			}
			catch(Exception e){
				continue;
			}
		}

		headerData.put("total",getString(R.string.invoiceListTotal, (end - start + 1), tmpTotal));

		// The header goes first so it is drawn above its rows.
		tmpDatas.add(0, headerData);

		sectionGroups.add(tmpDatas);
		Logger.verbose(TAG,"addHeaderData.tmpDatas.size : "+sectionGroups.size());
	}

	/**
	 * datas must hold at least one row. Rows with the same section, or with the two sections of
	 * one period next to each other, form one group, and groups come back in reverse order of
	 * building. Example: sections 11201, 11202, 11203 in that order give the 11203 group first,
	 * then the 11201-11202 group.
	 */
	private ArrayList<HashMap<String,Object>> groupDatasBySection(ArrayList<HashMap<String,Object>> datas) {
		sectionGroups.clear();

		Logger.verbose(TAG,">> datas.size : "+datas.size());

		int itemStart = 0;
		String curSection, nextSection;
		String firstSection = (String) datas.get(0).get("bSection");
		Logger.verbose(TAG,"0-section1 : "+firstSection);
		String lastSection = (String) (datas.get(datas.size() - 1).get("bSection"));
		Logger.verbose(TAG,"0-section2 : "+lastSection);
		// One row, or equal first and last sections, gives a single group without looking at the
		// rows between them.
		if(datas.size() == 1 || (firstSection != null && firstSection.equals(lastSection))){
			Logger.verbose(TAG,"check-->1");
			this.addHeaderSection(datas, 0, datas.size() - 1);
		}
		else {
			for (int i = 0; i < datas.size(); i++) {
				curSection = (String) datas.get(i).get("bSection");
				Logger.verbose(TAG,"2-curSection("+i+") : "+curSection);
				if (i == datas.size() - 1) {
					Logger.verbose(TAG,"2A-datas.get(i-1).get(bSection) : "+datas.get(i - 1).get("bSection"));
					// The last row joins the rows from itemStart: when it starts a new period, it was
					// split off at i - 1 and itemStart is i.
					addHeaderSection(datas, itemStart, i);
					continue;
				}
				nextSection = (String) datas.get(i + 1).get("bSection");
				// A null section never ends a group.
				if (curSection != null && !curSection.equals(nextSection)) {
					boolean isContinueSection;
					// Parsing the whole section keeps the month's parity, because the year prefix
					// is multiplied by 100. An odd section followed by the next number (one ending
					// 07, then one ending 08) is the same period and is not split, nor is an even
					// section followed by the previous number (08, then 07).
					if (Integer.parseInt(curSection) % 2 != 0) {
						isContinueSection = Integer.parseInt(curSection) + 1 == Integer.parseInt(nextSection);
					} else {
						isContinueSection = Integer.parseInt(nextSection) + 1 == Integer.parseInt(curSection);
					}
					if (!isContinueSection) {
						addHeaderSection(datas, itemStart, i);
						// The next group starts after the row that closed this one.
						itemStart = i + 1;
						continue;
					}
				}
			}
		}

		ArrayList<HashMap<String, Object>> allDatas = new ArrayList<>();

		// Walking the groups backward puts the last-built group first, so input in ascending order
		// shows its latest period at the top.
		for(int m = sectionGroups.size() - 1; m >= 0; m--){
			allDatas.addAll(sectionGroups.get(m));
		}

		Logger.verbose(TAG,"allDatas.size : "+allDatas.size());
		return allDatas;
	}
	/**
	 * Turns a date into the two-month period that holds it, and moves the given calendar to the
	 * period's second month. invPeriod is the Minguo year (Gregorian year minus 1911) followed by
	 * the even month. Example: 2023-08-15 steps back to July, then ahead to August, giving
	 * invPeriod 11208, start 2023/07/01 and end 2023/08/31.
	 */
	private Bundle buildPeriodBundle(Calendar calendar) {
		Bundle bundle = new Bundle();

		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.TAIWAN);
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.TAIWAN);

		String startYear = yearFormat.format(calendar.getTime());
		String startMonth = monthFormat.format(calendar.getTime());
		// An even month is the second half of a period, so the start moves back one month; odd
		// months already begin a period.
		if(Integer.parseInt(startMonth) % 2 == 0){
			calendar.add(Calendar.MONTH, -1);
			startMonth = monthFormat.format(calendar.getTime());
		}

		calendar.add(Calendar.MONTH, 1);
		String endYear = yearFormat.format(calendar.getTime());
		String endMonth = monthFormat.format(calendar.getTime());

		String invPeriod = Integer.parseInt(endYear) - 1911 + endMonth;
		bundle.putString("invPeriod", invPeriod);
		bundle.putString("rangeStr",Integer.parseInt(startYear) - 1911 + " 年 " + Integer.parseInt(startMonth) + " ~ " + Integer.parseInt(endMonth) + " 月");
		bundle.putString("start", Integer.parseInt(startYear) + "/" + startMonth + "/01");
		// The end day is the last day of the end month, read after the calendar has moved there.
		bundle.putString("end", Integer.parseInt(endYear) + "/" + endMonth + "/" + String.format(Locale.TAIWAN, "%02d", calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));

		return bundle;
	}
	/**
	 * Back first leaves search, winning mode or an open category view with empty text. Only
	 * outside them does it cancel a running download, and only after that does it close the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		boolean emptyCategoryView = searchView.getSearchCatell().getVisibility() == View.VISIBLE && searchView.getTextView().getText().toString().isEmpty();
		if (!this.isSearchMode() && !this.isSearching && !emptyCategoryView) {
			// While a load is refreshing, back cancels it and keeps the screen open.
			if (this.loader != null && this.swipeRefreshLayout.isRefreshing()) {
				this.setLoadingState(false);
				loader.cancelLoad();
				return;
			}
			super.onBackPressed();
			return;
		}
		if(searchView != null){
			searchView.reset();
		}
		// The search view is reset and both modes are cleared, but the list is not reloaded here.
		this.isWinningMode = false;
		this.isSearching = false;
	}
	/**
	 * True in even months and on days 1-24 and from day 29 on in odd months, so it is false only
	 * on days 25 to 28 of odd months. Example: January 26 gives false, February 26 gives true.
	 */
	private boolean isMatchDownloadPolicy() {
		Calendar calendar = Calendar.getInstance();
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		Logger.verbose(TAG,"isMatchDownloadPolicy.currentMonth : "+currentMonth);
		int currentDate = calendar.get(Calendar.DATE);
		Logger.verbose(TAG,"isMatchDownloadPolicy.currentDate : "+currentDate);
		return currentMonth % 2 == 0 || currentDate <= 24 || currentDate >= 29;
	}

	/**
	 * Index 1 downloads the period that holds today and index 2 runs loadAllDatas. Any other
	 * index, 0 included, uploads local scanned and manual invoices.
	 */
	private void onDownloadItemSelected(DialogInterface dialog, int i) {
		if (i == 1) {
			Calendar calendar = Calendar.getInstance();
			// rangeBundle is rebuilt from today, so the reload in onLoadFinished shows the current
			// period.
			rangeBundle = buildPeriodBundle(calendar);
			startInvoiceLoader(loaderTypeRange, rangeBundle);
		} else if (i == 2)
			loadAllDatas();
		else
			uploadScanDatas();
		searchView.reset();
	}
	/**
	 * Collects scanned rows that have a random code and all manual rows, encodes each one as a
	 * code string in a JSON body, and hands the body to the upload loader. It needs a network and
	 * a stored uid; without a uid, dialog 9990 is shown.
	 */
	private void uploadScanDatas() {
		Logger.debug(TAG,"uploadScanDatas invoked");
		WeakReference<Context> contextRef = new WeakReference<>(getBaseContext());
		if (!AppUtils.isNetworkAvailable(contextRef.get())) {
			this.showMessageDialog(getString(R.string.noInternet));
			return;
		}
		if(!AppUtils.hasUid(contextRef.get())){
			this.showDialog(9990, Uri.EMPTY);
			return;
		}

		// The bFrom values are string resources, so rows match only if they were saved with the
		// same resource text.
		String whereCondition = "WHERE (bFrom = '" + getString(R.string.bFrom_scan) + "' and bRandom != '') or bFrom = '"+getString(R.string.bFrom_manual)+"'";
		ArrayList<HashMap<String, Object>> rows = dbHelper.queryAllRows(whereCondition);
		if(rows != null) {
			if(rows.size() == 0){
				return;
			}else{
				try {
					JSONObject uploadObj = new JSONObject(), infoObj = new JSONObject();
					JSONObject codeObj;
					infoObj.put("total", rows.size());
					uploadObj.put("info", infoObj);
					JSONArray dataArray = new JSONArray();
					for (HashMap<String, Object> item : rows) {
						codeObj = new JSONObject();
						// A stored QR code is sent as is; otherwise the code is rebuilt from the
						// row's fields.
						String wholeCode = (String)item.get("bQrCode");
						String bFrom = (String)item.get("bFrom");
						if (wholeCode != null && !wholeCode.isEmpty()) {
							codeObj.put("code", wholeCode);
							dataArray.put(codeObj);
						}
						else if(bFrom != null && bFrom.equals(getString(R.string.bFrom_manual))){
							String bSection = (String)item.get("bSection");
							String bDate = (String)item.get("bPurchaseDate");
							if(bDate != null){
								bDate = bDate.replace("-","");
								// Example: 2023-08-15 becomes 20230815, then 112 followed by 0815,
								// giving 1120815.
								bDate = (Integer.parseInt(bDate.substring(0,4)) - 1911) + bDate.substring(4);
								String bNumber = (String)item.get("bNumber");
								String bRandom = (String)item.get("bRandom");
								String bTotal = String.valueOf(item.get("bTotal"));
								String bStoreNumber = (String)item.get("bSellerNumber");

								if(bRandom != null) {
									String code;
									// An empty random gives iv, date, number, seller number and
									// total; otherwise the code is H, section, number and random.
									if (bRandom.isEmpty()) {
										code = "iv" + bDate + bNumber + bStoreNumber + bTotal;
										codeObj.put("code", code);
									} else {
										code = "H" + bSection + bNumber + bRandom;
										codeObj.put("code", code);
									}
								}
								dataArray.put(codeObj);
							}
						}
						else if(bFrom != null && bFrom.equals(getString(R.string.bFrom_scan))){
							String code = "S"+item.get("bSection")+item.get("bNumber")+item.get("bRandom");
							codeObj.put("code", code);
							dataArray.put(codeObj);
						}
						// The same array is put under data on every pass, so in the end it holds
						// every code added.
						uploadObj.put("data", dataArray);
					}
					// rows is not empty here, so data exists; total is reset to the number of
					// codes actually added, which can be lower than the row count.
					infoObj.put("total", uploadObj.getJSONArray("data").length());
					String jsonStr = uploadObj.toString();
					Logger.verbose(TAG,"upload:" + jsonStr);
					Bundle bundle = new Bundle();
					bundle.putInt("type", loaderTypeUpload);
					bundle.putString("list", jsonStr);
					bundle.putString("did", AppUtils.getAdId(contextRef.get()));
					LoaderManager loaderManager = LoaderManager.getInstance(this);
					// Id 1 makes onCreateLoader build an UploadScanInvoiceLoader.
					loaderManager.initLoader(loaderTypeUpload, bundle, this).forceLoad();
				} catch (Exception ex) {
					Logger.errorWithCause(TAG,ex.getMessage(), ex);
				}
			}
		}
	}
	/**
	 * The cancel button needs no action, since the dialog closes itself after a button press.
	 */
	private static void onCancelDialog(DialogInterface dialog, int i) {

	}
	/**
	 * A barcode or uid must be stored before the download choices are offered; otherwise the user
	 * is asked to log in.
	 */
	private void showDownloadDialog() {
		boolean valid;
		WeakReference<Context> contextRef = new WeakReference<>(getBaseContext());
		valid = AppUtils.hasBarCode(contextRef.get()) || AppUtils.hasUid(contextRef.get());
		Logger.debug(TAG,"is valid to download invoices : "+valid);
		if(valid) {
			String[] items = getResources().getStringArray(R.array.inv_download_items);
			ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.custom_dialog_theme);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(cw);
			dialogBuilder.setTitle(R.string.inv_download_title);
			// Item indexes reach onDownloadItemSelected in the array's order.
			dialogBuilder.setItems(items, this::onDownloadItemSelected);
			dialogBuilder.setNeutralButton(R.string.cancel, InvoiceListActivity::onCancelDialog);
			dialogBuilder.show();
		}
		else
			this.showMessageDialog(getString(R.string.plsLoginFirst));
	}
	/**
	 * Requests everything from the first day of the month seven months back to the last day of the
	 * current month. Example: on 2023-08-15 start is 2023/01/01 and end is 2023/08/31.
	 */
	private void loadAllDatas() {
		Logger.debug(TAG,"loadAllDatas invoked!!");
		loaderId++;
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
		Calendar sevenMonthsAgo = Calendar.getInstance();
		sevenMonthsAgo.add(Calendar.MONTH, -7);
		sevenMonthsAgo.set(Calendar.DAY_OF_MONTH,sevenMonthsAgo.getActualMinimum(Calendar.DAY_OF_MONTH));
		Logger.verbose(TAG,"StartDate : "+sdfDate.format(sevenMonthsAgo.getTime()));
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		Logger.verbose(TAG,"endDate : "+sdfDate.format(calendar.getTime()));

		Bundle bundle = new Bundle();
		bundle.putString("start", sdfDate.format(sevenMonthsAgo.getTime()));
		bundle.putString("end", sdfDate.format(calendar.getTime()));
		startInvoiceLoader(loaderTypeAll, bundle);
	}

	/**
	 * Checks the network and a stored barcode or uid, shows the spinner, adds type and did to b,
	 * and starts a loader. b is changed in place, so rangeBundle gains these keys whenever it is
	 * passed.
	 */
	private void startInvoiceLoader(int type, Bundle b) {
		WeakReference<Context> contextRef = new WeakReference<>(getBaseContext());
		if (!AppUtils.isNetworkAvailable(contextRef.get())) {
			this.showMessageDialog(getString(R.string.noInternet));
			setLoadingState(false);
			return;
		}
		// With neither a barcode nor a uid nothing is fetched; the no-data message shows only when
		// the list is just the empty-period header.
		if((AppUtils.getBarCode(contextRef.get()).isEmpty()) && (AppUtils.getUid(contextRef.get()).isEmpty())){
			setLoadingState(false);
			if (datas.size() == 1)
				this.showMessageDialog(getString(R.string.noInvoiceData));
			return;
		}
		Toast.makeText(contextRef.get(), "資料更新中, 請稍候", Toast.LENGTH_SHORT).show();
		this.runOnUiThread(this::showRefreshing);
		setLoadingState(true);

		b.putInt("type", type);
		Logger.verbose(TAG,"adid >>> "+ AppUtils.getAdId(contextRef.get()));
		b.putString("did", AppUtils.getAdId(contextRef.get()));
		LoaderManager loaderManager = LoaderManager.getInstance(this);
		// initLoader returns any loader already under an id and keeps its old arguments, so each
		// range load takes a new id to carry the new bundle. Range loads for a future period
		// (rangeOffset above 0) are skipped and only stop the spinner.
		if (type == loaderTypeRange && rangeOffset <= 0) {
			loaderManager.initLoader(++loaderId, b, this).forceLoad();
		}
		else if (type == loaderTypeUpload) {
			loaderManager.initLoader(type, b, this).forceLoad();
		}
		else if(type == loaderTypeAll){
			loaderManager.initLoader(type, b, this).forceLoad();
		}
		else{
			setLoadingState(false);
		}
	}
	@Override
	public boolean shouldAutoShowBanner() {
		return false;
	}

	/**
	 * Id 1 builds the upload loader; every other id, the range ids and the all-data id 0, builds
	 * an invoice loader. The loader is kept so onBackPressed can cancel it.
	 */
	@Override
	public androidx.loader.content.Loader<Map<Integer, Object>> onCreateLoader(int id, Bundle b) {
		if(id != loaderTypeUpload) {
			loader = new InvoiceListLoader(getBaseContext(), b);
		}
		else {
			loader = new UploadScanInvoiceLoader(getBaseContext(), b);
		}
		return loader;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen view each time the activity comes to the front.
		AnalyticsTracker tracker = InvoiceApplication.getTracker();
		tracker.setScreenName(getString(R.string.screen_manage));
		tracker.send(new ActionBuilder().build());
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_invoice_list;
	}

	@Override
	protected String getActivityTag() {
		return TAG;
	}
	private void showRefreshing() {
		this.swipeRefreshLayout.setRefreshing(true);
	}
	/**
	 * Swipe handler; in search or winning mode nothing is downloaded, so the spinner is stopped at
	 * once.
	 */
	private void refreshFromServer() {
		if(!(this.isSearching || this.isSearchMode())) {
			startInvoiceLoader(loaderTypeRange, rangeBundle);
		}else{
			setLoadingState(false);
		}
	}
	/**
	 * The adapter is created once with the click handler and the banner callbacks; later calls
	 * only replace its data and search flag.
	 */
	private void refreshAdapter() {
		if(recyclerView.getAdapter() == null) {
			// The adapter reports an empty list through onEmpty, which shows the banner, and
			// onReady hides it again.
			InvoiceListAdapter adapter = new InvoiceListAdapter(this, datas, this::onInvoiceItemClick,isSearching,new InvoiceListAdapter.AdapterCallback() {
				@Override
				public void onEmpty() {
					showBanner();
				}

				@Override
				public void onReady() {
					hideBanner();
				}
			});
			recyclerView.setAdapter(adapter);
		}
		else
			((InvoiceListAdapter)recyclerView.getAdapter()).setData(this.datas,this.isSearching);
	}
	/**
	 * Shows the stored rows of rangeBundle's period, newest purchase first, leaving search mode
	 * and scrolling to the top.
	 */
	private void refreshListWithCurRange(){
		Logger.debug(TAG,"refreshListWithCurRange "+rangeBundle.getString("invPeriod"));
		this.refreshList(false, true,"WHERE bSection = '" + rangeBundle.getString("invPeriod") + "' order by bPurchaseDate DESC");
	}
	/**
	 * Runs whereCondition on the Basic store, sets datas and leaves winning mode; resetQuery
	 * scrolls back to the top. An empty condition keeps datas and the adapter as they are.
	 */
	private void refreshList(boolean isSearching, boolean resetQuery, String whereCondition) {
		Logger.debug(TAG,"refreshList("+isSearching+"/"+resetQuery+"/"+whereCondition+") invoked!!");
		isWinningMode = false;
		this.isSearching = isSearching;
		this.searchCondition = whereCondition;
		noSearchResultView.setVisibility(View.GONE);

		if(!this.searchCondition.isEmpty()) {
			datas = dbHelper.queryAllRows(this.searchCondition);
			Logger.verbose(TAG,"datas.size : "+datas.size());
			Logger.verbose(TAG,"isSearchResult ? "+isSearching);
			if (datas.size() == 0) {
				// Outside search, an empty result still gets a header with zero count and total,
				// which makes datas.size() == 1 the empty-period test used elsewhere.
				if(!isSearching) {
					Logger.verbose(TAG, "check1--->");
					HashMap<String, Object> headerData = new HashMap<>();
					headerData.put("range", rangeBundle.getString("rangeStr"));
					headerData.put("total", getString(R.string.invoiceListTotal, 0, 0));
					datas.add(0, headerData);
				}
				else{
					// An empty search result leaves datas empty and shows the no-result text.
					this.noSearchResultView.setVisibility(View.VISIBLE);
				}
			}
			else
				datas = groupDatasBySection(datas);

			refreshAdapter();

			if(resetQuery && datas.size() > 0) {
				recyclerView.scrollToPosition(0);
			}
		}

		this.setLoadingState(false);
		// Suggestion names are refreshed on every call, even when no query ran.
		this.searchView.setTypeNames(dbHelper.getShopAndStoreNames());
	}

	/**
	 * Collects every stored invoice that won, oldest purchase first, groups them by period and
	 * shows them through the adapter in search layout. A row counts when its stored bWin is a
	 * result other than notyet or not, or when getPrizeMessage on the stored prize data returns
	 * such a result.
	 */
	private void searchWinningInvoice(){
		Logger.debug(TAG,"searchWinningInvoice invoked!!");

		isWinningMode = true;
		searchView.showWinningPlaceholder();
		noSearchResultView.setVisibility(View.GONE);
		this.winningDatas = new ArrayList<>();

		// A local list, separate from the datas field shown in normal mode.
		ArrayList<HashMap<String, Object>> datas = dbHelper.queryAllRows("ORDER BY bPurchaseDate");

		String bNumber;
		String bWin, bPurchaseDate, bSection;
		for(HashMap<String,Object> item : datas){
			bWin = item.get("bWin") != null ? (String)item.get("bWin") : "";
			bPurchaseDate = item.get("bPurchaseDate") != null ? (String)item.get("bPurchaseDate") : "";
			bNumber = item.get("bNumber") != null ? (String)item.get("bNumber") : "";
			bSection = item.get("bSection") != null ? (String)item.get("bSection") : "";
			Logger.verbose(TAG, "bWin : "+bWin);
			Logger.verbose(TAG, "bPurchaseDate : "+bPurchaseDate);
			Logger.verbose(TAG, "bNumber : "+bNumber);
			Logger.verbose(TAG, "bSection : "+bSection);
			if(bWin != null && !bWin.isEmpty() && !bWin.equals("notyet") && !bWin.equals("not")) {
				Logger.verbose(TAG, "checkA --> bNumber(" + bNumber + ") | bWin(" + bWin + ")");
				winningDatas.add(item);
				continue;
			}
			String storeWinningData = "";
			try {
				// If reading the prize data throws, an empty string is passed to getPrizeMessage.
				storeWinningData = AppUtils.getPrizeData(getApplicationContext());
			}catch(Exception e){

			}
			// Otherwise the win is computed from the number without its first two characters, the
			// month and day of a yyyy-MM-dd purchase date, and the year prefix of bSection.
			// Numbers of three characters or fewer, and rows without a date or section, are skipped.
			if(!bPurchaseDate.isEmpty() && !bSection.isEmpty() && bNumber != null && bNumber.length() > 3) {
				bWin = AppUtils.getPrizeMessage(bNumber.substring(2), bPurchaseDate.substring(5, 7), bPurchaseDate.substring(8), bSection.substring(0,3), storeWinningData);
				if(!bWin.equals("notyet") && !bWin.equals("not") && !bWin.isEmpty()) {
					Logger.verbose(TAG, "checkB --> bNumber(" + bNumber + ") | bWin(" + bWin + ")");
					winningDatas.add(item);
					continue;
				}
				else
					Logger.verbose(TAG, "checkC --> bNumber(" + bNumber + ") | bWin(" + bWin + ")");
			}
		}

		Logger.verbose(TAG,"winningDatas.size : "+this.winningDatas.size());

		// groupDatasBySection needs at least one row, so it runs only for a non-empty list.
		if(this.winningDatas.size() != 0){
			this.winningDatas = groupDatasBySection(this.winningDatas);
		}
		else{
			noSearchResultView.setVisibility(View.VISIBLE);
		}

		InvoiceListAdapter adapter = (InvoiceListAdapter)recyclerView.getAdapter();
		// Before an adapter exists, the winning list is built but not shown.
		if(adapter != null){
			adapter.setData(winningDatas, true);
			recyclerView.scrollToPosition(0);
		}
		setLoadingState(false);
	}
	/**
	 * Set by searchWinningInvoice and cleared by refreshList and onBackPressed.
	 */
	boolean isWinningMode;
	private final MenuItem winningMenuItem = null;
	/**
	 * Also true when the search text equals the first more-features label, the winning-invoice
	 * one.
	 */
	public boolean isSearchMode() {
		return this.isWinningMode || searchView.getTextView().getText().toString().equals("中獎發票");
	}
	/**
	 * Connects the search view. Dialog ids it reports go to showDialog, cancel reloads the current
	 * period, and focus changes hide or show the banner. A non-empty query runs refreshList in
	 * search mode with a condition chosen by the tab type.
	 */
	private void initSearchView() {
		String[] typeNames = dbHelper.getShopAndStoreNames();
		searchView = findViewById(R.id.customSearchView);
		searchView.setupInvoiceMode(new CustomSearchView.SearchListener() {

			@Override
			public void onStatusCode(int dialogId) {
				InvoiceListActivity.this.showDialog(dialogId, Uri.EMPTY);
			}

			@Override
			public void cancel() {
				refreshListWithCurRange();
				this.onFocusLost();
			}

			@Override
			public void onFocused() {
				hideBanner();
			}

			@Override
			public void onFocusLost() {
				showBanner();
			}

			@Override
			public void onTabSelected(int type) {
			}

			@Override
			public void onQuerySubmitted(int type, String query) {
			}

			@Override
			public void onQueryChanged(int type, String query) {
				// An empty query is ignored and the list stays as last shown.
				if(!query.isEmpty()) {
					Logger.debug(TAG,"onChanged("+type+"/"+query+")");
					// quotes are doubled so the text stays inside the SQL string literal
					String safeQuery = query.replace("'", "''");
					if (type == 0) {
						// Type 0 compares the query with the last three characters of bNumber read
						// from their start, because SQLite's substr counts a negative start from
						// the end. Example: a number ending 678 and query 67 give
						// substr(bNumber,-3,2) = 67, a match; a query of four characters never
						// matches.
						int lastThreeDigitLength = query.length();
						refreshList(true, true, "WHERE substr(bNumber,-3," + lastThreeDigitLength + ") = '" + safeQuery + "' order by bPurchaseDate ASC");
					} else if (type == 1) {
						// Only quotes are doubled, so any % or _ the user types still acts as a
						// LIKE wildcard.
						refreshList(true, true, "WHERE bShopName LIKE '%"+ safeQuery +"%' or bStoreName LIKE '%"+safeQuery+"%' order by bPurchaseDate ASC");
					} else if(type == 3){
						// Type 3 passes a full SELECT joining Detail to Basic on the invoice
						// number, matching text inside the stored detail.
						final String sql = "SELECT b.* FROM Detail AS d INNER JOIN Basic AS b ON (d.dNumber = b.bNumber)";
						String whereCondition = "WHERE d.dDetail LIKE '%"+safeQuery+"%' ";
						String orderByCondition = "ORDER BY b.bPurchaseDate ASC";
						refreshList(true, true, sql + " " + whereCondition + " " +orderByCondition);
					} else if(type == 2){
						refreshList(true, true, "WHERE bFrom LIKE '%"+safeQuery+"%' order by bPurchaseDate ASC");
					}
				}
			}

		}, DefaultSearchListener.INSTANCE, typeNames);
	}

	/**
	 * Coming back from another screen reruns the last condition without scrolling; in winning mode
	 * the shown list is kept.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if(!this.isSearchMode())
			this.refreshList(this.isSearching, false, searchCondition);
	}

	/**
	 * Posts to the refresh layout's queue, so a call from a loader callback or any thread takes
	 * effect after pending UI work.
	 */
	private void setLoadingState(boolean isLoading) {
		this.swipeRefreshLayout.post(() -> setRefreshingState(isLoading));
	}
	private void setRefreshingState(boolean state) {
		this.swipeRefreshLayout.setRefreshing(state);
	}
}
