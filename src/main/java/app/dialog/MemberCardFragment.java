/*
 * Shows the saved member cards in a vertical list. A loader reads them from the app database, and
 * each result replaces the list's adapter, which gets the hosting activity as its listener. The
 * add button only shows a dialog on the parent fragment manager and saves nothing itself.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrator.tonii.R;

import java.util.List;

import app.adapter.MemberCardAdapter;
import app.database.BasicRecordStore;
import app.invoice.MemberCard;
import app.loader.LocalListLoader;

/**
 * The member card tab: every saved card with its barcode. Card taps go to the activity, which must
 * be a FragmentListener; the add button opens dialog 9976, which the activity answers. The list is
 * read again each time the page starts.
 */
public class MemberCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<MemberCard>> {
    /**
     * Set in onCreateView before initLoader is called there, so it is set by the time
     * onLoadFinished uses it.
     */
    private RecyclerView recyclerView = null;

    public static MemberCardFragment newInstance(Bundle args) {
        MemberCardFragment fragment = new MemberCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_card, container, false);
        recyclerView = view.findViewById(R.id.member_card_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The dialog is given only a Bundle whose "title" is 9976, and is shown under the tag
        // "dialog".
        view.findViewById(R.id.btn_add_member_card).setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putInt("title", 9976);
            CustomDialogFragment.newInstance(args).show(getParentFragmentManager(), "dialog");
        });
        // Loader id 0 with no arguments; initLoader reuses a live loader with this id, for example
        // after a configuration change, instead of creating another one.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        return view;
    }

    @Override
    public Loader<List<MemberCard>> onCreateLoader(int id, Bundle args) {
        // Each new loader gets its own store and a writable database opened from it.
        return new LocalListLoader(getContext(), new BasicRecordStore(getContext()).getWritableDatabase());
    }

    @Override
    public void onLoadFinished(Loader<List<MemberCard>> loader, List<MemberCard> cards) {
        // A new adapter is built for each result instead of the old one being updated; the cast
        // throws ClassCastException if the activity is not a FragmentListener.
        recyclerView.setAdapter(new MemberCardAdapter(cards, (FragmentListener) getActivity()));
    }

    @Override
    public void onLoaderReset(Loader<List<MemberCard>> loader) {
    }
}
