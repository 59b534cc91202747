/*
 * Shows one invoice's line items and header, and lets the user search an item, open the seller on
 * a map, edit the invoice or delete it. initViews takes the invoice map from a parceled scanned
 * Invoice or a "data" extra and fills the list from stored detail JSON. When nothing is stored, or
 * the seller's store info is not cached, it starts a request. startRequest, onCreateLoader and
 * onLoadFinished make one round trip keyed by the request type, which is both the loader id and
 * the value echoed back under result key 2. Several steps change the shared invoiceData map and
 * write it back through BasicRecordStore, and finish returns its bNumber to the caller.
 */
package com.norrator.tonii;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.adapter.InvoiceDetailAdapter;
import app.common.AppUtils;
import app.common.CacheInfo;
import app.common.Logger;
import app.database.BasicRecordStore;
import app.database.DetailStore;
import app.dialog.CustomDialogFragment;
import app.invoice.Invoice;
import app.loader.CarrierInvoiceLoader;
import app.loader.DeleteInvoiceLoader;
import app.loader.InvoiceDetailLoader;
import app.loader.StoreIdLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceDetailActivity extends BaseActivity
		implements LoaderManager.LoaderCallbacks<Map<Integer, Object>> {

	private RecyclerView recyclerView;
	private InvoiceDetailAdapter adapter;
	private DetailStore detailStore;

	/**
	 * Column-named values of the invoice on screen, such as bNumber, bFrom and bStoreName. It is
	 * passed to each adapter built here, is reassigned on an edit result, and is filled in further
	 * by the fetch and store-info paths.
	 */
	private HashMap<String, Object> invoiceData;
	private BasicRecordStore recordStore;
	/**
	 * Request types. Each one is also the loader id in startRequest and is read back from result
	 * key 2 in onLoadFinished, so the three values must stay distinct.
	 */
	final int TYPE_FETCH = 0;
	final int TYPE_DELETE = 1;
	final int TYPE_UPLOAD = 2;
	/**
	 * Request code used when launching ManualInputActivity and matched again in onActivityResult.
	 */
	private int editRequestCode = 2;
	/**
	 * Passed to setResult in finish. It stays 0 (RESULT_CANCELED) unless a delete completes, which
	 * sets RESULT_OK.
	 */
	int resultCode = 0;

	@Override
	protected String getActivityTag() {
		return "InvoiceDetailActivity";
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_invoice_detail;
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.title_activity_invoice_content);
	}

	// 依商家移除品名中的前綴標記
	public String stripStorePrefix(String defaultVal, String storeName ) {
		// Store names that match neither branch return the input unchanged; storeName must not be
		// null, because equals is called on it.
		String cloudName = defaultVal;
		if ( storeName.equals("全聯福利中心") ) {
			cloudName = defaultVal.replaceAll(".+\u3000", "");
		} else if ( storeName.equals("台灣中油") ) {
			// Also greedy: it removes from the first 【 to the last 】, so "【A】x【B】y" becomes "y".
			cloudName = defaultVal.replaceAll("【.+】", "");
		}
		return cloudName;
	}

	/**
	 * Handles a choice in the dialog built by fireItem; the index it gets follows the order of the
	 * option array built there.
	 */
	private class SearchOptionListener implements DialogInterface.OnClickListener {
		private String query = null;
		public SearchOptionListener(String query) {
			this.query = query;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Logger.debug(getActivityTag(), "onClick("+query+"/"+which+")");
			Intent intent = new Intent();
			// bStoreName must be set at this point, since toString is called on it directly.
			String payload = stripStorePrefix(query, invoiceData.get("bStoreName").toString());
			switch ( which ) {
				// Index 0 opens CompareActivity with search category 0.
				case 0:
					intent.putExtra("_criteria", payload);
					intent.putExtra("_search_category", 0 );
					intent.setClass(getBaseContext(), CompareActivity.class);
					startActivity(intent);
					break;
				// Index 1 opens a browser on a search page, with the payload placed after "#q=" in
				// the URL fragment.
				case 1:
					StringBuilder sb = new StringBuilder("https://www.google.com/");
					sb.append("#q=").append(payload);
					Uri webpage = Uri.parse(sb.toString());
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(webpage);
					startActivity(intent);
					break;
				// Index 2 is only offered when the cloud-search preference is true, and opens
				// CompareActivity with search category 1.
				case 2:
					intent.putExtra("_criteria", payload);
					intent.putExtra("_search_category", 1 );
					intent.setClass(getBaseContext(), CompareActivity.class);
					startActivity(intent);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * The view's tag holds the item text; a view without a tag does nothing.
	 */
	public void fireItem(final View view) {
		Logger.debug(getActivityTag(), "fireItem invoked!!");
		if ( view.getTag() != null ) {
			String displayItem = view.getTag().toString();
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// With the preference off the array has two entries, so SearchOptionListener never
			// receives index 2.
			boolean tosAgree = sharedPref.getBoolean("key_cloud_search_tos_+", false);
			String[] dest = null;
			if ( tosAgree ) {
				dest = new String[]{"內建功能", "Google搜尋", "雲端比價"};
			} else {
				dest = new String[]{"內建功能", "Google搜尋" };
			}
			Bundle extras = new Bundle();
			extras.putStringArray("_arrays__", dest);
			extras.putInt("title", 9987);
			CustomDialogFragment.newInstanceWithListener(extras, new SearchOptionListener(displayItem)).show(getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * The tag holds the seller address. A geo: intent is tried first; if startActivity throws, for
	 * example because no app handles it, a web maps URL is tried; if that also throws, nothing is
	 * shown.
	 */
	public void fireMap(final View view) {
		if ( view.getTag() != null ) {
			Logger.verbose(getActivityTag(), "view.getTag : "+view.getTag());
			try {
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+view.getTag()));
				startActivity(mapIntent);
			} catch (Exception geoError) {
				try {
					Intent mapIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?q="+view.getTag()+"&t=h&z=17"));
					startActivity(mapIntent);
				} catch (Exception ignored) {
				}
			}

		}
	}

	/**
	 * A successful edit restarts this screen with the edited map instead of refreshing in place,
	 * so initViews runs again on the new values. The finish call then returns bNumber with the
	 * current resultCode.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ( requestCode == editRequestCode ) {
			if ( resultCode == RESULT_OK ) {
				HashMap<String, Object> mapResult = (HashMap<String, Object>) (data.getExtras()).get("data");
				invoiceData = mapResult;
				Intent intent = new Intent(getApplicationContext(), InvoiceDetailActivity.class);
				intent.putExtra("data", mapResult);
				startActivity(intent);
				finish();
			}
		}

	}

	/**
	 * A missing bFrom counts as empty and gives false. These invoices use InvoiceDetailLoader and
	 * show the delete menu item.
	 */
	private boolean isScannedOrManual() {
		String bFrom = "";
		if ( invoiceData.get("bFrom") != null ) bFrom = (String) invoiceData.get("bFrom");
		return bFrom.equals( getString(R.string.bFrom_scan) ) || bFrom.equals( getString(R.string.bFrom_manual) ) ;
	}

	/**
	 * A manual invoice with no random code cannot be fetched, so initViews skips the automatic
	 * fetch for it.
	 */
	private boolean isManualWithoutRandom() {
		String bFrom = "";
		if ( invoiceData.get("bFrom") != null ) bFrom = (String) invoiceData.get("bFrom");
		String bRandom = "";
		if ( invoiceData.get("bRandom") != null ) bRandom = (String) invoiceData.get("bRandom");
		return bFrom.equals( getString(R.string.bFrom_manual) ) && bRandom.isEmpty();
	}

	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Logger.debug(getActivityTag(), "onCreate invoked!!");
		initViews();
	}

	private void initViews() {
		recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		recordStore = new BasicRecordStore(this);
		detailStore = new DetailStore(this);

		// A parceled scanned Invoice takes precedence; otherwise the launching intent must carry a
		// "data" extra.
		Bundle bundleFromScan = getIntent().getBundleExtra("scaned_invoice");
		if ( bundleFromScan == null || bundleFromScan.getParcelable("invoice") == null ) {
			invoiceData = (HashMap<String, Object>) (getIntent().getExtras()).get("data");
		}
		else {
			Invoice invoice = bundleFromScan.getParcelable("invoice");
			if ( invoice != null ) {
				invoiceData = invoice.toMap();
			}
		}
		// Loading the items also recomputes bTotal and writes the record before the adapter is
		// built.
		ArrayList<HashMap<String, Object>> details = loadInvoiceItems();
		adapter = new InvoiceDetailAdapter(this, details, invoiceData);
		recyclerView.setAdapter(adapter);

		String storeIdStr = (invoiceData.get("bStoreID") != null) ? (String) invoiceData.get("bStoreID") : "";
		String sellerNumberStr = (invoiceData.get("bSellerNumber") != null) ? (String) invoiceData.get("bSellerNumber") : "";
		String shopNameStr = (invoiceData.get("bShopName") != null) ? (String ) invoiceData.get("bShopName") : "";
		Logger.verbose(getActivityTag(), "bTime : " + invoiceData.get("bTime"));
		Logger.verbose(getActivityTag(), "bSellerAddress : " + invoiceData.get("bSellerAddress"));
		Logger.verbose(getActivityTag(), "storeID : " + storeIdStr);
		Logger.verbose(getActivityTag(), "bSellerNumber : " + sellerNumberStr);
		Logger.verbose(getActivityTag(), "bShopName : " + shopNameStr);
		Logger.verbose(getActivityTag(), "bFrom : " + invoiceData.get("bFrom"));
		Logger.verbose(getActivityTag(), "Barcode : " + invoiceData.get("bQrCode") );
		Logger.verbose(getActivityTag(), "bRandom : " + invoiceData.get("bRandom") );
		// Fetches only when nothing is stored locally, and never for a manual invoice whose random
		// code is empty.
		if ( details.size() == 0 && !isManualWithoutRandom() ) {
			startRequest(TYPE_FETCH);
		}
		// Store info is looked up only for scanned or manual invoices whose seller number is known
		// but whose store id or shop name is still empty.
		if ( sellerNumberStr != null && (storeIdStr.isEmpty() || shopNameStr.isEmpty()) && isScannedOrManual() && !sellerNumberStr.isEmpty() ) {// 發票解析後，已取得統編
			Logger.verbose(getActivityTag(), "id : " + AppUtils.loadStoreInfo(getApplicationContext(), sellerNumberStr ).getSellerNumber());
			// An empty cached seller number means nothing is cached for this seller number, so it
			// is requested from the server first.
			if ( AppUtils.loadStoreInfo(getApplicationContext(), sellerNumberStr ).getSellerNumber().isEmpty() ) { // 系統無統編資訊
				startRequest(TYPE_UPLOAD);
			}
			else {
				syncStoreInfo(); // 複製快取資訊至發票資訊, sync branch data in dbase
			}
		}
	}

	/**
	 * Reads the first detail row whose dNumber equals bNumber, with quotes doubled for the SQL
	 * literal: A'1 becomes 'A''1'. Amounts are summed as a float and rounded into bTotal, for
	 * example 12.5 + 30 = 42.5, which becomes 43, and the record is then updated. If there is no
	 * row, it returns an empty list and leaves the record untouched. On a parse error the items
	 * added so far are kept, but bTotal is not updated.
	 */
	private ArrayList<HashMap<String, Object>> loadInvoiceItems() {
		ArrayList<HashMap<String, Object>> details = new ArrayList<HashMap<String, Object>>();
		Logger.verbose(getActivityTag(), "bNumber(Invoice Number) : " + invoiceData.get("bNumber"));
		ArrayList<HashMap<String, Object>> storedDetail = detailStore.queryDetails("WHERE dNumber = '" + String.valueOf(invoiceData.get("bNumber")).replace("'", "''") + "'");
		if (storedDetail.size() > 0) {
			String jsonStr = (String) storedDetail.get(0).get("dDetail");
			Logger.verbose(getActivityTag(), "detail jsonStr : " + jsonStr);
			try {
				JSONObject jObj = new JSONObject(jsonStr);
				float invoiceTotal = 0;
				// When "details" is missing or null, bTotal becomes 0 and the record is still
				// written.
				if (!jObj.isNull("details")) {
					JSONArray jArr = jObj.getJSONArray("details");
					for (int i = 0; i < jArr.length(); i++) {
						JSONObject object = jArr.getJSONObject(i);
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("description", object.get("description"));
						double amount = Double.parseDouble(object.get("amount").toString());
						data.put("quantity", object.get("quantity"));
						data.put("amount", amount);
						details.add(data);
						invoiceTotal = (float) (invoiceTotal + amount);
					}
				}
				invoiceData.put("bTotal", Math.round(invoiceTotal));
				recordStore.updateRecord(invoiceData);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return details;
	}

	/**
	 * The header comes from result key 1. invDate is split at positions 4 and 6, so "12345678"
	 * becomes "1234-56-78"; a value shorter than six characters makes substring throw.
	 */
	private void applyServerInvoice(String content, Map<String, Object> header) {
		String jNumber = (String) header.get("invNum");
		String shopName = (String) header.get("sellerName");
		String sellerNumber = (String) header.get("sellerBan");
		String rawDate = (String) header.get("invDate");
		String invoiceDate = rawDate.substring(0, 4) + "-" + rawDate.substring(4, 6) + "-" + rawDate.substring(6);
		String invoiceTime = (String) header.get("invoiceTime");
		String sellerAddress = (String) header.get("sellerAddress");
		// A new DetailStore replaces the field before the response is saved under the invoice
		// number.
		detailStore = new DetailStore(this);
		detailStore.saveDetail(jNumber, shopName, content);


		ArrayList<HashMap<String, Object>> items ;
		// Scanned and manual invoices get the header fields copied in, and the adapter is rebuilt
		// so the header shows them. Other invoices only refresh their items.
		if ( isScannedOrManual() ) {
			invoiceData.put("bSellerNumber", sellerNumber);
			invoiceData.put("bPurchaseDate", invoiceDate);
			invoiceData.put("bTime", invoiceTime);
			invoiceData.put("bShopName", shopName);
			invoiceData.put("bSellerAddress", sellerAddress);

			recordStore.updateRecord(invoiceData);

			items = loadInvoiceItems();
			adapter = new InvoiceDetailAdapter(this, items, invoiceData);
			recyclerView.setAdapter(adapter);
		}
		else {
			refreshList();
		}
	}

	/**
	 * Keeps the adapter's current items when the store returns none.
	 */
	private void refreshList() {
		Logger.debug(getActivityTag(), "refreshList invoked!!");
		ArrayList<HashMap<String, Object>> items = loadInvoiceItems();
		if ( items.size() != 0 ) {
			adapter.setItems(items);
		}
	}

	/**
	 * Offline, a delete runs locally at once and closes the screen, an upload is dropped silently,
	 * and a fetch shows the no-internet message. Online, a delete also removes the local rows
	 * before the request goes out.
	 */
	private void startRequest(int type) {
		if (!AppUtils.isNetworkAvailable(getBaseContext())) {
			switch (type) {
				case TYPE_DELETE:
					String number = (String) invoiceData.get("bNumber");
					detailStore.deleteDetail(number);
					new BasicRecordStore(getBaseContext()).deleteWhereEquals("bNumber", number);
					Toast.makeText(getBaseContext(), "已刪除掃描發票", Toast.LENGTH_SHORT).show();
					resultCode = RESULT_OK;
					finish();
					break;
				case TYPE_UPLOAD:
					break;
				case TYPE_FETCH:
				default:
					showMessageDialog(getString(R.string.noInternet));
					break;
			}
		} else {
			Bundle data = new Bundle();
			data.putInt("type", type);
			Logger.debug(getActivityTag(), "adid >>> " + AppUtils.getAdId(getBaseContext()));
			data.putString("did", AppUtils.getAdId(getBaseContext()));
			if (type == TYPE_DELETE) {
				String number = (String) invoiceData.get("bNumber");
				detailStore.deleteDetail(number);
				new BasicRecordStore(getBaseContext()).deleteWhereEquals("bNumber", number);
				data.putString("dNumber", number);
			} else if ( type == TYPE_UPLOAD ) {
				data.putString("dShopName", (String)invoiceData.get("bShopName"));
				data.putString("dNumber", (String)invoiceData.get("bNumber"));
				data.putString("bSellerNumber", (String)invoiceData.get("bSellerNumber"));
				data.putString("qrcode", (String)invoiceData.get("bQrCode"));
			}
			// initLoader returns an existing loader when one already has this id, keeping its
			// original arguments; forceLoad then starts the load.
			Loader<Map<Integer, Object>> loader = getSupportLoaderManager().initLoader(type, data, this);
			if (loader != null) {
				loader.forceLoad();
			}
		}
	}

	@Override
	public void onLoadFinished(Loader<Map<Integer, Object>> loader, Map<Integer, Object> mapResult) {
		Logger.verbose(getActivityTag(), "is loader instanceOf DetailViewActivityLoader ? "+(loader instanceof InvoiceDetailLoader));
		Logger.debug(getActivityTag(), "loader.getId():" + loader.getId());
		Logger.debug(getActivityTag(), "onLoadFinished invoked!!");

		// Result map keys: 0 holds the raw response or an error marker, 1 holds the parsed header
		// map and 2 holds the request type. Errors from the store upload are never shown to the
		// user. A failed delete goes on to TYPE_DELETE below, because its local rows are already
		// gone.
		if (mapResult.get(0).equals("connect_error") && (int)mapResult.get(2) != TYPE_DELETE) {
			if ( (int)mapResult.get(2) != TYPE_UPLOAD )
				postMessage(getString(R.string.loader_connect_error));
		} else if (mapResult.get(0).equals("json_error") && (int)mapResult.get(2) != TYPE_DELETE) {
			if ( (int)mapResult.get(2) != TYPE_UPLOAD )
				Logger.trace(getBaseContext(), getActivityTag(), "no data retrieved from server");
		} else {
			String response = (String) mapResult.get(0);
			int type = (int) mapResult.get(2);
			switch (type) {
				case TYPE_FETCH:
					JSONArray jArr = null;
					try {
						JSONObject jObj = new JSONObject(response);
						jArr = jObj.getJSONArray("details");
					} catch (JSONException jex) {
						Logger.warnWithCause(getActivityTag(), jex.getMessage(), jex);
					}
					// An empty or missing details array only shows a message; the response is
					// still processed below.
					if (jArr == null || jArr.length() == 0) {
						String alertText;
						// Manual invoices also ask the user to check what they entered.
						if ( invoiceData.get("bFrom") != null
								&& invoiceData.get("bFrom").toString().equals(getString(R.string.bFrom_manual)) )
							alertText = "請檢查此筆發票輸入是否正確，若資訊無誤，可能商家尚未上傳消費明細, 目前無法顯示, 請稍後再試" +
									"(依不同商家,一般消費後約需2小時至1週待商家上傳明細)";
						else
							alertText = "商家尚未上傳消費明細, 目前無法顯示, 請稍後再試" +
									"(依不同商家,一般消費後約需2小時至1週待商家上傳明細)";
						postMessage(alertText);
					}
					// If the invoice already exists in the record store, the response is persisted
					// through applyServerInvoice; otherwise it is only shown, and nothing is
					// written.
					String invoiceNumber = invoiceData.get("bNumber").toString();
					ArrayList<HashMap<String, Object>> saved = recordStore.queryAllRows("WHERE bNumber='" + invoiceNumber.replace("'", "''") + "'");
					if (saved.size() > 0) {
						applyServerInvoice(response, (Map<String, Object>) mapResult.get(1));
					} else {
						displayInvoiceJson(response);
					}
					break;
				case TYPE_DELETE:
					// Stays empty when parsing fails, which selects the second toast.
					String parsedResponse = "";
					try {
						JSONObject jObj = new JSONObject(response);
						parsedResponse = jObj.getString("status");
					} catch (JSONException jex) {
						Logger.errorWithCause(getActivityTag(), jex.getMessage(), jex);
					}
					// Whatever the server answers, and also when the request failed, the local rows
					// are deleted again and the screen closes with RESULT_OK.
					if ( parsedResponse.equals("ok") ) Toast.makeText(getBaseContext(), "刪除雲端發票成功", Toast.LENGTH_SHORT).show();
					else Toast.makeText(getBaseContext(), "已刪除掃描發票", Toast.LENGTH_SHORT).show();

					String deletedNumber = (String) invoiceData.get("bNumber");
					detailStore.deleteDetail(deletedNumber);
					new BasicRecordStore(getBaseContext()).deleteWhereEquals("bNumber", deletedNumber);
					resultCode = RESULT_OK;
					finish();
					break;
				case TYPE_UPLOAD:
					// The response is cached under the seller number before syncStoreInfo reads
					// that cache back, so the two steps must stay in this order.
					String sellerNumber = (String) invoiceData.get("bSellerNumber");
					AppUtils.saveStoreData(getApplicationContext(), sellerNumber, response);
					syncStoreInfo();
					break;
			}
		}
	}

	@Override
	public Loader<Map<Integer, Object>> onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		int type = args.getInt("type", TYPE_FETCH);
		if (type == TYPE_FETCH) {
			if ( isScannedOrManual() ) {
				Logger.verbose(getActivityTag(), "run DetailViewActivityLoader");
				loader = new InvoiceDetailLoader(getBaseContext(), buildDetailParams(args.getString("did")));
			} else {
				Logger.verbose(getActivityTag(), "run InvoiceDetailActivityLoader");
				loader = new CarrierInvoiceLoader(getBaseContext(), args,  (HashMap<String, Object>) (getIntent().getExtras()).get("data"));
			}
		} else if (type == TYPE_DELETE) {
			loader = new DeleteInvoiceLoader(getBaseContext(), args);
		} else if ( type == TYPE_UPLOAD ) {
			loader = new StoreIdLoader(getBaseContext(), args);
		}

		return loader;
	}

	@Override
	public void onLoaderReset(Loader<Map<Integer, Object>> loader) {
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("bNumber", (String) invoiceData.get("bNumber"));
		setResult(resultCode, intent);
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_invoice_detail, menu);
		if (invoiceData.get("bFrom") != null
				&& invoiceData.get("bFrom").toString().equals(getString(R.string.bFrom_manual))) {
			menu.getItem(0).setVisible(true);
		}
		if (isScannedOrManual()) {
			menu.getItem(1).setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Deletion only starts from the confirm dialog; other invoices get a message that they
		// cannot be deleted.
		if (id == R.id.action_delete) {
			if ( isScannedOrManual() ) showDeleteConfirm();
			else { // 雲端發票不提供刪除功能
				showMessageDialog(getString(R.string.deleteSingleInvoice_cant_delete));
			}
		} else if ( id == R.id.action_edit) {
			Intent intent = new Intent(getApplicationContext(), ManualInputActivity.class);
			intent.putExtra("data", invoiceData);
			startActivityForResult(intent, editRequestCode);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only the positive button starts the delete; the neutral button just closes the dialog.
	 */
	private void showDeleteConfirm() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.notice);
		alertDialog.setMessage(R.string.deleteSingleInvoice_rusure);
		alertDialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startRequest(TYPE_DELETE);
			}
		});
		alertDialog.setNeutralButton(R.string.dont, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}


	/**
	 * bPurchaseDate must have at least ten characters. Its first ten are kept with dashes turned
	 * into slashes, so "1234-56-78 x" becomes "1234/56/78".
	 */
	private HashMap<String, Object> buildDetailParams(String deviceId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("bNumber", invoiceData.get("bNumber"));
		params.put("bSection", invoiceData.get("bSection"));
		params.put("bPurchaseDate", ((String) invoiceData.get("bPurchaseDate")).substring(0, 10).replace("-", "/"));
		params.put("random", invoiceData.get("bRandom"));
		params.put("uuid", deviceId);
		return params;
	}

	/**
	 * Parses the response the same way as loadInvoiceItems but keeps the result in memory only,
	 * without writing the record. Any exception is reported to Crashlytics and leaves the current
	 * adapter in place, though bTotal may already have been updated.
	 */
	private void displayInvoiceJson(String jsonStr) {
		ArrayList<HashMap<String, Object>> details = new ArrayList<HashMap<String, Object>>();
		try {
			JSONObject jObj = new JSONObject(jsonStr);
			JSONArray jArr = jObj.getJSONArray("details");
			float invoiceTotal = 0;
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject object = jArr.getJSONObject(i);
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("description", object.get("description"));
				double amount = Double.parseDouble(object.get("amount").toString());
				data.put("quantity", object.get("quantity"));
				data.put("amount", amount);
				details.add(data);
				invoiceTotal = (float) (invoiceTotal + amount);
			}
			invoiceData.put("bTotal", Math.round(invoiceTotal));

			String jShopName = jObj.getString("sellerName");
			String sellerNumber = jObj.getString("sellerBan");
			String rawDate = jObj.getString("invDate");
			String invoiceDate = rawDate.substring(0, 4) + "-" + rawDate.substring(4, 6) + "-" + rawDate.substring(6);
			String invoiceTime = jObj.getString("invoiceTime");
			String sellerAddress = jObj.getString("sellerAddress");
			invoiceData.put("bSellerNumber", sellerNumber);
			invoiceData.put("bPurchaseDate", invoiceDate);
			invoiceData.put("bTime", invoiceTime);
			invoiceData.put("bShopName", jShopName);
			invoiceData.put("bSellerAddress", sellerAddress);

			adapter = new InvoiceDetailAdapter(this, details, invoiceData);
			recyclerView.setAdapter(adapter);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * 將快取的商家詳細資訊複製至 invoice 以供展示
	 */

	private void syncStoreInfo() {
		// Reads the cache entry for the current bSellerNumber, which onLoadFinished or an earlier
		// run has stored.
		Logger.debug(getActivityTag(), "handleStoreInfo invoked!!");
		CacheInfo cInfo = AppUtils.loadStoreInfo(getApplicationContext(), (String) invoiceData.get("bSellerNumber"));
		String storeId = cInfo.getStoreId();
		String sellerNumber = cInfo.getSellerNumber();
		Logger.verbose(getActivityTag(), "bStoreID : " + storeId);
		Logger.verbose(getActivityTag(), "bSellerNumber : " + sellerNumber);
		String shopName = cInfo.getShopName();
		Logger.verbose(getActivityTag(), "bStoreName : " + shopName);
		String shopTag = cInfo.getStoreName();
		// Only non-empty cached fields overwrite the invoice. The cached shop name becomes
		// bStoreName and the store name becomes bShopName.
		if ( !storeId.isEmpty() ) invoiceData.put("bStoreID", storeId);
		if ( !sellerNumber.isEmpty() ) invoiceData.put("bSellerNumber", sellerNumber);
		if ( !shopName.isEmpty() ) invoiceData.put("bStoreName", shopName);
		if ( !shopTag.isEmpty() ) invoiceData.put("bShopName", shopTag);
		new BasicRecordStore(this).updateRecord(invoiceData);

		// The adapter only gets new header data; its items stay as they are.
		adapter.setHeaderData(invoiceData);
	}
}
