package app.dialog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

// PLACEHOLDER
public class MemberCardFragment extends Fragment {
    public static MemberCardFragment newInstance(Bundle args) {
        MemberCardFragment fragment = new MemberCardFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
