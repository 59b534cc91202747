package app.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.n_2;

import app.dialog.CarrierFragment;
import app.dialog.MemberCardFragment;

public class TabPagerAdapter extends n_2 {
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Fragment p(int position) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        // Only positions 0 and 1 map to distinct pages; any other position falls back to the
        // carrier page. Every fragment receives its own new, empty Bundle.
        switch (position) {
            case 0:
                fragment = CarrierFragment.newInstance(bundle);
                break;
            case 1:
                fragment = MemberCardFragment.newInstance(bundle);
                break;
            default:
                fragment = CarrierFragment.newInstance(bundle);
        }
        return fragment;
    }

    @Override
    public int c() {
        return 2;
    }
}
