/*
 * Feeds a pager one MediaViewFragment per ViewerConfig in the list, with the page count equal to
 * the list size. Each config's type, source, description, URL and action are passed to the
 * fragment as strings in its argument bundle.
 */
package app.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.dialog.MediaViewFragment;
import app.invoice.ViewerConfig;

import java.util.List;

public class MediaPagerAdapter extends FragmentPagerAdapter {

    private List<ViewerConfig> items = null;

    public MediaPagerAdapter(final FragmentManager fm, final List<ViewerConfig> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Builds a new fragment on every call.
     */
    @Override
    public Fragment getItem(final int position) {
        Fragment fragment = new MediaViewFragment();
        Bundle bundle = new Bundle();
        ViewerConfig config = this.items.get(position);
        // Each value goes under its own fixed key; a null getter result is stored as null.
        bundle.putString("_media_view_type", config.getType());
        bundle.putString("_media_view_source", config.getSource());
        bundle.putString("_media_text_desc", config.getDescription());
        bundle.putString("_media_view_url", config.getUrl());
        bundle.putString("_media_view_con", config.getAction());
        fragment.setArguments(bundle);

        return fragment;

    }
}
