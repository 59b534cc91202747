/*
 * Lists love codes from the local database and lets the user search them and mark one as used.
 * onStart starts loader 1 and forces a load. onCreateLoader opens a writable database for a
 * LocalFilteredListLoader, and onLoadFinished keeps the result in codes and builds a fresh adapter
 * around it. Typing in the search view filters that kept list into the adapter. A pick reported
 * through onFragmentInteraction2 opens a confirmation dialog, and its onConfirm writes the change
 * and reloads the list.
 */
package com.norrator.tonii;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LoveCodePickerAdapter;

import base.AppBaseActivity;

import app.common.Logger;

import app.dao.PublicLoveCodeDaoImpl;

import app.database.BasicRecordStore;
import app.database.SpacingDecoration;

import app.dialog.CustomDialogFragment;
import app.dialog.FragmentListener;

import app.invoice.LoveCode;

import app.loader.LocalFilteredListLoader;

import repository.LoveCodeStore;

import java.util.ArrayList;
import java.util.List;

public class PublicLoveCodePickerActivity extends AppBaseActivity implements LoaderManager.LoaderCallbacks<List<LoveCode>>, CustomDialogFragment.DialogCallback, FragmentListener {
    RecyclerView recyclerView = null;
    private Loader<List<LoveCode>> loader = null;
    /**
     * The full, unfiltered result of the last load; filterCodes always starts from this list, not
     * from what the adapter currently shows.
     */
    private List<LoveCode> codes = null;
    private LoveCodePickerAdapter adapter = null;
    /**
     * Opened lazily by onConfirm and closed by onPause, so it may be null or closed when a
     * confirmation arrives.
     */
    private SQLiteDatabase database = null;

    private void filterCodes(String queryString) {
        List<LoveCode> filteredList = new ArrayList<>();

        // Nothing happens before the first load finishes, because codes and adapter are still null
        // until then.
        if (adapter != null && codes != null && recyclerView != null) {
            for (LoveCode code : codes) {
                // A case-sensitive substring match on the name, the code or the optional short
                // name. An empty query matches every entry, so clearing the box restores the full
                // list. With codes "A123" and "B456", the query "45" keeps only "B456".
                if (code.getName().contains(queryString) || code.getCode().contains(queryString) || (code.getShortName() != null && code.getShortName().contains(queryString))) {
                    filteredList.add(code);
                }
            }
            adapter.setItems(filteredList);
            if (filteredList.size() > 0) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<List<LoveCode>> loader, List<LoveCode> codes) {
        this.codes = codes;
        if (recyclerView != null) {
            // Each load replaces the adapter with one holding the whole list, so filterCodes is
            // not reapplied to the new data here.
            adapter = new LoveCodePickerAdapter(codes, this);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<LoveCode>> loader) {

    }

    @Override
    public void onConfirm(int dialogId, Uri uri) {
        LoveCodeStore store = new PublicLoveCodeDaoImpl();
        // onPause may have closed the database, so it is reopened here before the update.
        if (database == null || !database.isOpen()) {
            BasicRecordStore dbHelper = new BasicRecordStore(getBaseContext());
            database = dbHelper.getWritableDatabase();
        }
        // The string form of the Uri is passed as the code to mark used, and the same string
        // appears in the toast.
        store.updateUsed(database, uri.toString(), true);
        Loader<List<LoveCode>> localLoader = this.loader;
        if (localLoader != null) {
            // Reloads so the list reflects the updated used flag; skipped if onStart has not yet
            // created the loader.
            localLoader.forceLoad();
        }
        Toast.makeText(getBaseContext(), "愛心碼 " + uri.toString() + "已新增", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel2(int dialogId) {

    }

    @Override
    public void onFragmentInteraction2(Uri uri, String code) {
        // Passes the picked code to the confirmation dialog in the bundle; this activity
        // implements the dialog's DialogCallback, and its onConfirm performs the update.
        Bundle bundle = new Bundle();
        bundle.putInt("title", 9986);
        bundle.putString("__++code", code);
        CustomDialogFragment.newInstance(bundle)
                .show(this.getSupportFragmentManager(), "dialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("PublicLoveCodePickerActivity", "onCreate invoked!!");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_code_picker);
        SearchView searchView = findViewById(R.id.searchView);
        recyclerView = findViewById(R.id.code_picker_carrier);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
            Logger.verbose("PublicLoveCodePickerActivity", "getResources().getDimensionPixelSize(R.dimen.space_recycle) : " + getResources().getDimensionPixelSize(R.dimen.space_recycle));
            recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.space_recycle)));
        } else {
            Logger.error("PublicLoveCodePickerActivity", "recyclerView is null");
        }
        if (searchView != null) {
            searchView.setIconifiedByDefault(false);
            searchView.setSubmitButtonEnabled(false);
            // Typing and submitting run the same filter, so the results update on each keystroke.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    Logger.debug("PublicLoveCodePickerActivity", "onQueryTextChange : " + newText);
                    filterCodes(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Logger.debug("PublicLoveCodePickerActivity", "onQueryTextSubmit : " + query);
                    filterCodes(query);
                    return true;
                }

            });
            TextView searchText = searchView.findViewById(R.id.search_src_text);
            if (searchText != null) {
                searchText.setBackgroundResource(R.drawable.cornerbg_white);
            }
            ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
            if (closeButton != null) {
                closeButton.setBackgroundColor(Color.TRANSPARENT);
            }
            ImageView searchHintIcon = searchView.findViewById(R.id.search_mag_icon);
            searchHintIcon.setImageResource(R.drawable.manage_search_icon);
            searchHintIcon.getLayoutParams().width = (int) getResources().getDimension(R.dimen.width_search_icon);
            searchHintIcon.getLayoutParams().height = (int) getResources().getDimension(R.dimen.height_search_icon);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initLoader reuses loader 1 if it already exists, so forceLoad is what makes each start
        // fetch fresh rows.
        loader = this.getSupportLoaderManager().initLoader(1, new Bundle(), this);
        loader.forceLoad();
    }

    @Override
    public Loader<List<LoveCode>> onCreateLoader(int id, Bundle args) {
        BasicRecordStore dbHelper = new BasicRecordStore(getBaseContext());
        // This database goes to the loader and is separate from the database field that onConfirm
        // and onPause manage.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        return new LocalFilteredListLoader(getBaseContext(), id, database);
    }

}
