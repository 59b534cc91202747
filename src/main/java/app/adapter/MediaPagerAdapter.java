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
     * Builds a new fragment on every call. The bundle keys, not the getter names, decide where
     * each value lands; for example, getImage() is stored under _media_view_type and getCaption()
     * under _media_view_url.
     */
    @Override
    public Fragment getItem(final int position) {
        Fragment fragment = new MediaViewFragment();
        Bundle bundle = new Bundle();
        ViewerConfig config = this.items.get(position);
        bundle.putString("_media_view_type", config.getImage());
        bundle.putString("_media_view_source", config.getLabel());
        bundle.putString("_media_text_desc", config.getSubtitle());
        bundle.putString("_media_view_url", config.getCaption());
        bundle.putString("_media_view_con", config.getViewer());
        fragment.setArguments(bundle);

        return fragment;

    }
}
