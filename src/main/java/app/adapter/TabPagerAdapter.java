/*
 * Supplies a two-page pager: page 0 is a carrier fragment and page 1 a member card fragment, each
 * created with an empty Bundle. FragmentPagerAdapter calls getItem only when the FragmentManager
 * holds no fragment for a page. instantiateItem therefore records whichever fragment the pager
 * actually uses, and getFragment returns it, or null before that page is instantiated.
 */
package app.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.dialog.CarrierFragment;
import app.dialog.MemberCardFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    // The pages the pager holds now, as instantiateItem gives them.
    private final Fragment[] fragments = new Fragment[2];

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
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
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The array is sized to getCount, so positions are 0 or 1.
        fragments[position] = fragment;
        return fragment;
    }

    public Fragment getFragment(int position) {
        return fragments[position];
    }
}
