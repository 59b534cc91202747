package app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrator.tonii.PublicLoveCodePickerActivity;
import com.norrator.tonii.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.CarrierAdapter;
import app.common.AppUtils;
import app.database.BasicRecordStore;
import app.invoice.LoveCode;
import app.loader.LocalFilteredListLoader;

/**
 * The carrier tab: row 0 is the saved mobile barcode (an empty name without one), then the love
 * codes in use. Row taps go to the activity, which must be a FragmentListener. The list is read
 * again each time the page starts, so codes added in the picker show on return.
 */
public class CarrierFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<LoveCode>> {
    private RecyclerView recyclerView = null;

    public static CarrierFragment newInstance(Bundle args) {
        CarrierFragment fragment = new CarrierFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_carrier, container, false);
        recyclerView = view.findViewById(R.id.carrier_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        view.findViewById(R.id.btn_add_love_code).setOnClickListener(v -> startActivity(new Intent(getContext(), PublicLoveCodePickerActivity.class)));
        LoaderManager.getInstance(this).initLoader(0, null, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the activity take this page as the one its love code removal (dialog 9985) acts on.
        ((FragmentListener) getActivity()).onFragmentInteraction2(Uri.EMPTY, "XXXXXXX");
    }

    @Override
    public Loader<List<LoveCode>> onCreateLoader(int id, Bundle args) {
        // Mode 0: the codes in use
        return new LocalFilteredListLoader(getContext(), 0, new BasicRecordStore(getContext()).getWritableDatabase());
    }

    @Override
    public void onLoadFinished(Loader<List<LoveCode>> loader, List<LoveCode> codes) {
        List<LoveCode> rows = new ArrayList<>();
        LoveCode barcode = new LoveCode();
        barcode.setName(AppUtils.getBarCode(getContext()));
        rows.add(barcode);
        rows.addAll(codes);
        recyclerView.setAdapter(new CarrierAdapter(rows, (FragmentListener) getActivity()));
    }

    @Override
    public void onLoaderReset(Loader<List<LoveCode>> loader) {
    }
}
