/*
 * Shows a price comparison list of invoice line items, built either from the local detail database
 * or from an online query run through a loader. Local results come from DetailStore rows whose
 * JSON detail lines are filtered by the query text, tagged with a store name and a distance from
 * the last known location, deduplicated and sorted by the order saved in shared preferences.
 * Online results arrive in onLoadFinished and replace the list with a CompareAdapter. The search
 * view, tab switches, sort menu and an incoming "_criteria" extra all lead to searchLocal or
 * searchOnline, which share the static lastQuery and searchCategory so that a sort change or tab
 * switch can rerun the previous search.
 */
package com.norrator.tonii;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CompareAdapter;
import app.adapter.RecordAdapter;
import analytics.ActionBuilder;
import analytics.AnalyticsTracker;
import app.common.AppUtils;
import app.common.CacheInfo;
import app.common.Logger;
import app.common.VolleyManager;
import app.database.BasicRecordStore;
import app.database.DetailStore;
import app.dialog.FragmentListener;
import app.invoice.InvoiceItem;
import app.loader.ReceiptQueryLoader;
import app.model.PriceRecord;

import com.norrator.tonii.application.InvoiceApplication;
import com.norrator.view.CustomSearchView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the dialog listener for BaseActivity dialogs and as the callback owner for the online
 * search loader, whose ID doubles as the sort type passed to ReceiptQueryLoader.
 */
public class CompareActivity extends BaseActivity implements FragmentListener, LoaderManager.LoaderCallbacks<List<InvoiceItem>> {

    private RecyclerView recyclerView = null;
    /**
     * Holds a RecordAdapter after a local search or a CompareAdapter after an online load, and
     * stays null when the first local list is empty.
     */
    private RecyclerView.Adapter adapter = null;

    /**
     * Static, so the last query and tab (0 local, 1 online) outlive this instance and are shared
     * with any other instance in the same process; the sort menu and tab switches rerun lastQuery.
     */
    private static String lastQuery = "";
    private static int searchCategory = 0;
    /**
     * Read once in onCreate. When it is null, local distances are 0 and an online search sorted by
     * distance is refused.
     */
    private Location location = null;

    private DetailStore lineDao = null;

    /**
     * Null until the first online search, and afterwards the most recent loader, whose ID is the
     * sort type it was started with.
     */
    private Loader<List<InvoiceItem>> loader = null;

    private CustomSearchView searchView = null;
    /**
     * Looked up on each online search, so it stays null until then; every use checks for null.
     */
    private ProgressBar progressBar = null;
    /**
     * Store records keyed by store ID, loaded lazily by the first name lookup that needs them and
     * then reused for the life of the activity.
     */
    private Map<String, Map<String, String>> storeMap = null;

    /**
     * Doubles each single quote so the value fits inside a quoted SQL literal, so O'Neil becomes
     * O''Neil; null is returned unchanged.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Resolves the display name for an invoice from its basic record, fills the gaps in that
     * record and writes it back. Store ID and shop name come from the row when present, otherwise
     * from cached store info keyed by the seller number. The returned name comes from the cache's
     * shop name or, failing that, from the store-icon map by store ID. When no basic record
     * matches the invoice number, the given storeName is returned and nothing is written.
     */
    private String readStoreName(String invNum, String storeName) {
        BasicRecordStore store = new BasicRecordStore(CompareActivity.this);
        ArrayList<HashMap<String, Object>> all = store.queryAllRows("WHERE bNumber ='" + escapeLiteral(invNum) + "'");

        // Only the first matching row is used.
        if(all.size() > 0) {
            HashMap<String, Object> subRecord = all.get(0);
            String storeId = "";
            String sellerNumber = "";
            String shopName = "";
            String resolvedName = "";
            if(subRecord.get("bStoreID") != null) {
                storeId = (String) subRecord.get("bStoreID");
            }
            if(subRecord.get("bSellerNumber") != null) {
                sellerNumber = (String) subRecord.get("bSellerNumber");
            }
            if(subRecord.get("bShopName") != null) {
                shopName = (String) subRecord.get("bShopName");
            }
            // The cached info is consulted only when the row has a seller number; without one, the
            // name falls back to the store-icon map.
            if(!sellerNumber.isEmpty()) {
                CacheInfo info = AppUtils.loadStoreInfo(this, (String)subRecord.get("bSellerNumber"));
                if(storeId.isEmpty()) {
                    storeId = info.getStoreId();
                }
                if(sellerNumber.isEmpty()) {
                    sellerNumber = info.getSellerNumber();
                }
                resolvedName = info.getShopName();
                if(shopName.isEmpty()) {
                    shopName = info.getStoreName();
                }
            }
            // These two values are read and put back unchanged so that the update writes the full
            // row.
            String sellerAddress = (String) subRecord.get("bSellerAddress");
            Logger.verbose("CompareActivity", "bSellerAddress : " + sellerAddress);
            String time = (String) subRecord.get("bTime");
            Logger.verbose("CompareActivity", "bTime : " + time);
            // The icon map is the fallback when the cache gave no shop name or was not consulted;
            // an unknown store ID yields an empty name.
            if(resolvedName.isEmpty()) {
                if(storeMap == null) {
                    storeMap = AppUtils.loadStoreIcons(this);
                }
                resolvedName = storeMap.get(storeId) != null ? storeMap.get(storeId).get("StoreName") : "";
            }
            subRecord.put("bStoreID", storeId);
            subRecord.put("bSellerNumber", sellerNumber);
            subRecord.put("bStoreName", resolvedName);
            subRecord.put("bTime", time);
            subRecord.put("bSellerAddress", sellerAddress);
            subRecord.put("bShopName", shopName);
            // Persists the filled-in fields, so later lookups for the same invoice find them in
            // the row.
            new BasicRecordStore(CompareActivity.this).updateRecord(subRecord);
            return resolvedName;
        }
        return storeName;
    }

    /**
     * Linear scan that matches on both invoice number and description exactly, so each invoice
     * keeps one entry per line description.
     */
    private boolean containsItem(List<PriceRecord> records, String invNum, String desc) {
        boolean has = false;
        for(PriceRecord r : records) {
            if(r.getNumber().equals(invNum) && r.getDescription().equals(desc)) {
                has = true;
                break;
            }
        }
        return has;
    }
    /**
     * Turns detail rows into PriceRecords. For each row, it computes the distance in meters from
     * the current location to the seller's coordinates, or 0 when either is missing. Each JSON
     * line whose unit price parses to more than 0 and whose description contains queryKey (any
     * line when queryKey is empty) then becomes a record. A row whose JSON fails to parse is
     * logged and skipped, and records from earlier rows are kept.
     */
    private List<PriceRecord> buildCompareItems(String queryKey, ArrayList<HashMap<String, Object>> allRecords) {
        List<PriceRecord> compareItems = new ArrayList<>();
        for(HashMap<String, Object> rec : allRecords) {
            String detail = (String)rec.get("dDetail");
            String sellerLat = (String)rec.get("bSellerLat");
            String sellerLng = (String)rec.get("bSellerLon");

            // Location.distanceBetween writes the distance into index 0 of this array.
            float[] results = new float[1];
            if(sellerLat != null && sellerLng != null && !sellerLat.isEmpty() && !sellerLng.isEmpty() && location != null) {

                Location.distanceBetween(location.getLatitude(), location.getLongitude(), Double.valueOf(sellerLat), Double.valueOf(sellerLng), results);
                Logger.verbose("CompareActivity", "distance : " + results[0]);
            }
            else {
                results[0] = 0;
            }
            try {
                JSONObject jobj = new JSONObject(detail);
                if(!jobj.isNull("details")) {
                    JSONArray detailArray = jobj.getJSONArray("details");
                    for(int i=0; i < detailArray.length(); i++) {
                        JSONObject detailObj = detailArray.getJSONObject(i);
                        String description = detailObj.getString("description");

                        String unitPrice = (String) detailObj.get("unitPrice");

                        // A price that fails to parse stays 0, and the check below drops the line.
                        double price = 0;
                        try {
                            price = Double.parseDouble(unitPrice);
                        }
                        catch (Exception e) {}

                        // The SQL LIKE in searchLocal matches anywhere in the JSON text, so this
                        // check narrows results to lines whose own description contains the query.
                        if(price > 0 && (description.contains(queryKey) || queryKey.isEmpty())) {

                            String invoiceNumber = (String)rec.get("dNumber");
                            String storeName = readStoreName(invoiceNumber, (String)rec.get("dShopName"));

                            PriceRecord item = new PriceRecord();
                            item.setNumber(invoiceNumber);
                            item.setStoreName(storeName);
                            item.setDescription(description);
                            item.setUnitPrice(unitPrice);
                            item.setInvDate(jobj.getString("invDate"));
                            item.setDistance(results[0]);
                            item.setNote("");
                            // The duplicate check runs before sorting, so the first occurrence of
                            // each invoice number and description pair is the one kept.
                            if(!containsItem(compareItems, item.getNumber(), item.getDescription())) {
                                compareItems.add(item);
                            }
                        }
                    }
                }

                // Sort type 0 is distance, 1 is date and any other value is price, with 2 (price)
                // as the default when nothing is stored. The list is re-sorted after each row, so
                // the final order covers all rows.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                int sortType = sharedPref.getInt("_++compare_order_", 2);
                compareItems = sortItems(sortType, compareItems);
            }
            catch (Exception e) {
                Logger.errorWithCause("CompareActivity", e.getMessage(), e);
            }
        }
        return compareItems;
    }

    /**
     * Searches the local detail table and shows the result in a RecordAdapter. An empty query
     * lists every priced line of the first ten detail rows. Otherwise the rows whose detail text
     * contains the query are fetched and then filtered by description in buildCompareItems.
     */
    private void searchLocal(String query) {

        Logger.debug("CompareActivity", "searchDBRecord(" + query + ") invoked!!");
        searchCategory = 0;
        lastQuery = query;
        Logger.verbose("CompareActivity", "query.isEmpty ? " + query.isEmpty());
        ArrayList<HashMap<String, Object>> allRecords = null;
        if(query.isEmpty()) {
            allRecords = lineDao.queryDetails("LIMIT 10");
        }
        else {
            // quotes are doubled so the query text cannot break out of the SQL literal
            allRecords = lineDao.queryDetails(" WHERE dDetail LIKE '%" + query.replace("'", "''") + "%'");
        }
        List<PriceRecord> compareItems = buildCompareItems(query, allRecords);
        Logger.verbose("CompareActivity", "dataset.size : " + compareItems.size());
        Logger.verbose("CompareActivity", "adapter is null ? " + (adapter == null));
        Logger.verbose("CompareActivity", "adapter instanceof CompareAdapter ? " + (adapter instanceof RecordAdapter));
        // An existing RecordAdapter is refilled in place. A new one is built when none is set yet
        // (the first list was empty) or to replace a different adapter, such as the CompareAdapter
        // from an online search.
        if(adapter != null && adapter instanceof RecordAdapter) {
            ((RecordAdapter)adapter).setRecords(compareItems);
        }
        else {
            adapter = new RecordAdapter(CompareActivity.this, compareItems, new RecordAdapter.OnRecordClickListener() {

                @Override
                public void onClick(View v) {
                    // The row view's tag carries the invoice number, which is used to load the
                    // full basic record that InvoiceDetailActivity receives as "data"; nothing
                    // opens when no record matches.
                    String invoiceNumber = (String)v.getTag();
                    Intent intent = new Intent(CompareActivity.this, InvoiceDetailActivity.class);
                    List<HashMap<String, Object>> all = new BasicRecordStore(CompareActivity.this).queryAllRows("WHERE bNumber = '" + escapeLiteral(invoiceNumber) + "'");
                    if(all.size() > 0 ) {
                        intent.putExtra("data", all.get(0));
                        startActivity(intent);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }

        // Returns the list to its top so a new result is not shown from the old scroll position.
        if(compareItems.size() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }
    /**
     * Starts an online search through the loader and shows the progress bar, which onLoadFinished
     * or dialog 9983 hides. Without a network connection, only a message dialog is shown, and
     * lastQuery and searchCategory are left unchanged.
     */
    private void searchOnline(final String query) {

        Logger.debug("CompareActivity", "searchOnline(" + query + ")");
        if(!AppUtils.isNetworkAvailable(getBaseContext())) {
            showMessageDialog(getString(R.string.noInternet));
        }
        else {
            searchCategory = 1;
            lastQuery = query;
            progressBar = findViewById(R.id.progress_bar);
            if(!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The progress bar is only switched on when it is not already visible.
                        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                            Logger.verbose("CompareActivity", "progressBar is null ? " + (progressBar == null));
                            Logger.verbose("CompareActivity", "progressBar.getVisibility : " + progressBar.getVisibility());
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            Logger.debug("CompareActivity", "progressBar is null ? " + (progressBar == null));
                        }
                    }
                });
            }

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            int sortType = sharedPref.getInt("_++compare_order_", 2);
            Logger.verbose("CompareActivity", "sortType : " + sortType);
            Bundle args = new Bundle();
            // Sorting by distance needs coordinates, so the online request is not sent when the
            // location is unknown, and the progress bar shown above is hidden again.
            if(sortType == 0) {
                if(location == null) {
                    if(progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    postMessage("TEMP: 無地理位置資訊");
                    return;
                }
            }
            // Coordinates are sent whenever they are known, even for date or price order, while
            // "a1" always carries the query, which may be empty.
            if(location != null) {
                args.putString("a2", String.valueOf(location.getLatitude()));
                args.putString("a3", String.valueOf(location.getLongitude()));
            }
            args.putString("a1", query);
            // The loader ID is the sort type. After the first call, restartLoader throws away the
            // previous load of the same ID, and a loader under another sort type's ID is destroyed,
            // so only the latest query and sort order are delivered.
            if(loader == null) {
                loader = getSupportLoaderManager().initLoader(sortType, args, this);
                loader.forceLoad();
            }
            else {
                if(loader.getId() != sortType) {
                    getSupportLoaderManager().destroyLoader(loader.getId());
                }
                loader = getSupportLoaderManager().restartLoader(sortType, args, this);
                loader.forceLoad();
            }
            // The toast and the analytics event are sent after the load has been started.
            Toast.makeText(getBaseContext(), "雲端搜尋中 請等待", Toast.LENGTH_SHORT).show();

            AnalyticsTracker tracker = InvoiceApplication.getTracker();
            // The screen name is the online search screen label with the query appended.
            tracker.setScreenName(getString(R.string.screen_online_search) + query);
            tracker.send(new ActionBuilder().build());
        }
    }

    @Override
    public void onLoaderReset(Loader<List<InvoiceItem>> loader) {

    }

    /**
     * Connects the search view's callbacks to the two search paths. Model and tab value 0 means
     * local and 1 means online; other values only update the stored state.
     */
    private void setupSearchView() {

        searchView = findViewById(R.id.customSearchView);
        if(searchView != null) {
            searchView.setPriceView(new CustomSearchView.SearchListener() {

                @Override
                public void onQuerySubmitted(int searchModel, String query) {
                    Logger.debug("CompareActivity", "search(" + searchModel + "/" + query + ")");
                    lastQuery = query;
                    searchCategory = searchModel;
                    if(searchModel == 0) {
                        searchLocal(lastQuery);
                    }
                    else if(searchModel == 1) {
                        searchOnline(query);
                    }
                }

                @Override
                public void onTabSelected(int type) {
                    Logger.verbose("CompareActivity"," lastSearchCate : " + searchCategory);
                    // Acts only on an actual tab change. Switching to online needs a non-empty
                    // last query, while switching to local always searches and lists the first ten
                    // rows when the query is empty.
                    if(searchCategory != type) {
                        searchCategory = type;
                        Logger.verbose("CompareActivity", "latestQuery : " + lastQuery);

                        if(type == 0) {
                            searchLocal(lastQuery);
                        }
                        else if(lastQuery != null && !lastQuery.isEmpty()) {
                            searchOnline(lastQuery);
                        }
                    }
                }

                @Override
                public void onFocused() {
                    hideBanner();
                }

                @Override
                public void onStatusCode(int code) {
                    showDialog(code, Uri.EMPTY);
                }

                @Override
                public void onQueryChanged(int model, String query) {

                    // In local mode every text change searches at once. In online mode typing does
                    // not search and instead clears lastQuery, so a later switch to the local tab
                    // lists the first ten rows.
                    searchCategory = model;
                    if(searchCategory == 0) {
                        lastQuery = query;
                        searchLocal(lastQuery);
                    }
                    else {
                        Logger.verbose("CompareActivity", "onChanged invoked!!");
                        lastQuery = "";
                    }
                }

                @Override
                public void onFocusLost() {
                    showBanner();
                }

                @Override
                public void cancel() {

                }
            });
        }
    }

    /**
     * Bubble sort that reorders itemList in place and returns it. Type 0 orders by ascending
     * distance, type 1 by date as noted below, and any other type by ascending price. Swapping
     * only on a strict comparison keeps equal items in their original order. For prices 30, 10,
     * 20, the first pass swaps to 10, 30, 20 and then to 10, 20, 30, and the second pass makes no
     * swap.
     */
    private List<PriceRecord> sortItems(int type, List<PriceRecord> itemList) {

        final int size = itemList.size();
        int pass, j;
        PriceRecord temp;
        boolean swap = false;
        // Each pass moves the largest remaining value to the end, so the inner bound shrinks by
        // one per pass; lists of 0 or 1 items skip the loop.
        for(pass = 0; pass < size - 1; pass++) {
            for(j = 0; j < size - 1 - pass; j++) {
                swap = false;
                if(type == 0) {
                    swap = itemList.get(j).getDistance() > itemList.get(j+1).getDistance();
                }
                else if(type == 1) {
                    swap = itemList.get(j).getDate().before(itemList.get(j+1).getDate()); // this is descending order by date
                }
                else {
                    swap = itemList.get(j).getPrice() > itemList.get(j+1).getPrice();
                }
                if(swap) {
                    temp = itemList.get(j);
                    itemList.set(j, itemList.get(j+1));
                    itemList.set(j+1, temp);
                }
            }
        }
        return itemList;
    }
    /**
     * Receives online results and replaces the shown adapter with a CompareAdapter, so the next
     * local search builds a fresh RecordAdapter.
     */
    @Override
    public void onLoadFinished(Loader<List<InvoiceItem>> loader, final List<InvoiceItem> items) {

        Logger.debug("CompareActivity", "onLoadFinished invoked!!");
        Logger.verbose("CompareActivity", "items.size : " + items.size());
        // An empty result still replaces the list, which is left empty after the toast.
        if(items.size() == 0) {
            Toast.makeText(getBaseContext().getApplicationContext(), "查詢無資料" , Toast.LENGTH_SHORT).show();
        }
        // Nothing changes once the activity is finishing.
        if(!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            if(recyclerView != null) {
                adapter = new CompareAdapter(items, CompareActivity.this);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onConfirm(int dialogId, Uri target) {
        // The preferences are read through a weak reference to the base context.
        WeakReference<Context> contextRef = new WeakReference(getBaseContext());
        // Dialog 9982 stores the confirmation flag, moves to the online tab and queues an
        // authentication request through VolleyManager. Dialog 9983 only hides the progress bar,
        // and other IDs go to BaseActivity.
        switch (dialogId) {
            case 9982:
                // store user's confirmed
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
                sharedPreferences.edit().putBoolean("key_cloud_search_tos_+", true).apply();
                if(searchView != null) {
                    searchView.selectTabAndFocus(1);
                }
                VolleyManager.getInstance(getBaseContext()).addToRequestQueue(createAuthRequest("xcomapre"));
                break;
            case 9983:
                if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                break;
            default:
                super.onConfirm(dialogId, target);
                break;
        }
    }

    @Override
    public void onCancel2(int dialogId) {
        super.onCancel2(dialogId);
    }

    @Override
    public void onFragmentInteraction2(Uri uri, String param) {
        Intent intent = new Intent();
        if(!AppUtils.isNetworkAvailable(getBaseContext())) {
            showMessageDialog(getResources().getString(R.string.noInternet));
        }
        else {
            intent.setClass(getBaseContext(), ViewerActivity.class);
            intent.putExtra("_url", param);

            AnalyticsTracker tracker = InvoiceApplication.getTracker();
            tracker.setScreenName(getString(R.string.screen_online_search_url) + param);
            tracker.send(new ActionBuilder().build());

            startActivity(intent);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_compare;
    }

    @Override
    protected String getActivityTag() {
        return "CompareActivity";
    }

    /**
     * Builds the initial list from the first ten detail rows, with no query filter. The location
     * is read before that list is built so distances can be computed. When no priced lines exist,
     * no adapter is set and a message dialog is shown; a later searchLocal sets one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("CompareActivity", "onCreate invoked!!");
        super.onCreate(savedInstanceState);

        setupSearchView();

        location = getLastLocation();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        lineDao = new DetailStore(this);
        ArrayList<HashMap<String, Object>> allRecords = lineDao.queryDetails("LIMIT 10");
        List<PriceRecord> datas = buildCompareItems("", allRecords);
        Logger.debug("CompareActivity", "datas.size : " + datas.size());
        if(datas.size() != 0) {

            adapter = new RecordAdapter(this, datas, new RecordAdapter.OnRecordClickListener() {
                @Override
                public void onClick(View v) {
                    String invoiceNumber = (String)v.getTag();
                    Intent intent = new Intent(CompareActivity.this, InvoiceDetailActivity.class);
                    List<HashMap<String, Object>> all = new BasicRecordStore(CompareActivity.this).queryAllRows("WHERE bNumber = '" + escapeLiteral(invoiceNumber) + "'");
                    if(all.size() > 0 ) {
                        intent.putExtra("data", all.get(0));
                        startActivity(intent);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }
        else {

            showMessageDialog(getString(R.string.msg_no_invoice_to_compare));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_price_relations, menu);
        // Without location permission, the saved order is forced back to price and the distance
        // item is hidden, so distance order cannot stay selected.
        if(!hasLocationPermission()) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            sharedPref.edit().putInt("_++compare_order_", 2).apply();
            menu.findItem(R.id.action_price_order_distance).setVisible(false);
        }
        return true;
    }

    /**
     * Each sort item saves its order (2 price, 1 date, 0 distance) and reruns the last query in
     * the current tab. Every item, including unknown IDs, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Logger.verbose("CompareActivity", "searchCate : " + searchCategory);
        switch (id) {
            case R.id.action_price_order_price:
                editor.putInt("_++compare_order_", 2);
                editor.apply();
                if(searchCategory == 1) {
                    searchOnline(lastQuery);
                } else {
                    searchLocal(lastQuery);
                }
                break;
            case R.id.action_price_order_date:
                editor.putInt("_++compare_order_", 1);
                editor.apply();
                if(searchCategory == 1) {
                    searchOnline(lastQuery);
                }
                else {
                    searchLocal(lastQuery);
                }
                break;
            case R.id.action_price_order_distance:
                editor.putInt("_++compare_order_", 0);
                editor.apply();
                if(searchCategory == 1) {
                    searchOnline(lastQuery);
                }
                else {
                    searchLocal(lastQuery);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        Logger.debug("CompareActivity", "onResume invoked!!");
        super.onResume();
        AnalyticsTracker tracker = InvoiceApplication.getTracker();
        tracker.setScreenName(getString(R.string.screen_compare));
        tracker.send(new ActionBuilder().build());
    }

    /**
     * Runs a search passed in by the starting intent's "_criteria" extra, on the tab named by
     * "_search_category" (local by default). The extra is removed from the activity's own intent,
     * so a later onStart, such as on return from a detail screen, does not repeat the search.
     */
    @Override
    protected void onStart() {
        Logger.debug("CompareActivity", "onStart invoked!!");
        super.onStart();
        Intent intent = getIntent();
        if(intent != null && intent.getStringExtra("_criteria") != null) {
            String criteria = intent.getStringExtra("_criteria");
            Logger.verbose("CompareActivity", "criteria : " + criteria);
            int category = intent.getIntExtra("_search_category", 0);
            if(searchView != null) {
                searchView.selectTabAndFocus(category);
                searchView.setSearchText(criteria);
            }
            if(category == 0) {
                searchLocal(criteria);
            }
            else {
                searchOnline(criteria);
            }
            intent.removeExtra("_criteria");
        }
    }

    /**
     * The loader ID, which is the sort type, is passed to ReceiptQueryLoader together with the
     * query and the coordinates bundle.
     */
    @Override
    public Loader<List<InvoiceItem>> onCreateLoader(int id, Bundle args) {
        return new ReceiptQueryLoader(getBaseContext(), id, args);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_activity_compare);
    }
}
