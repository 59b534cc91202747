package app.dialog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

// PLACEHOLDER
public class CarrierFragment extends Fragment {
    public static CarrierFragment newInstance(Bundle args) {
        CarrierFragment fragment = new CarrierFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
