/*
 * Shows either the carrier part or the member part of the profile layout, chosen by the
 * _type_member extra, and routes button taps and dialog answers. fireProfile picks a dialog from
 * the tapped view. onConfirm turns a confirmed 9969 into dialog 9968 and saves the answer to 9968
 * as the new verification code. It passes every other id, including both logout ids, to the
 * superclass.
 */
package com.norrator.tonii;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.common.AppUtils;

/**
 * The carrier's profile (the default, and "_type_carrier"): the saved barcode, its verification
 * code (dialog 9969) and editing it (dialog 9968, at once with "_modify_encrypt_"). With
 * "_type_member", the member's data. Logging out (9991 carrier, 9992 member) is done by
 * BaseActivity.onConfirm.
 */
public class ProfileActivity extends BaseActivity {
    private static final String TAG = ProfileActivity.class.getSimpleName();
    /**
     * Read once in onCreate; fireProfile uses it to pick the member logout dialog 9992 instead of
     * the carrier one 9991.
     */
    private boolean member = false;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    protected String getActivityTag() {
        return TAG;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_profile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        member = getIntent().getBooleanExtra("_type_member", false);
        // Both parts are set every time, so only one shows. Any intent without _type_member,
        // including one that carries _type_carrier, shows the carrier part.
        findViewById(R.id.profile_carrier).setVisibility(member ? View.GONE : View.VISIBLE);
        findViewById(R.id.profile_member).setVisibility(member ? View.VISIBLE : View.GONE);
        showProfile();
        if (getIntent().getBooleanExtra("_modify_encrypt_", false)) {
            showDialog(9968, Uri.EMPTY);
        }
    }

    private void showProfile() {
        String barcode = AppUtils.getBarCode(getBaseContext());
        ((TextView) findViewById(R.id.profile_barcode)).setText("*" + barcode + "*");
        ((TextView) findViewById(R.id.profile_barcode_text)).setText(getString(R.string.pattern_profile_barcode, barcode));
        ((TextView) findViewById(R.id.profile_member)).setText(getString(R.string.pattern_profile_member,
                AppUtils.getName(getBaseContext()), AppUtils.getEmail(getBaseContext()), AppUtils.getMobile(getBaseContext())));
    }

    public void fireProfile(View v) {
        if (v.getId() == R.id.btn_profile_encrypt) {
            showDialog(9969, Uri.EMPTY);
        } else {
            // Every button other than the encrypt one is taken as logout.
            showDialog(member ? 9992 : 9991, Uri.EMPTY);
        }
    }

    @Override
    public void onConfirm(int dialogId, Uri queryUri) {
        switch (dialogId) {
            case 9969:
                showDialog(9968, Uri.EMPTY);
                break;
            // The answer arrives as the Uri's text. The barcode and mobile are read back and saved
            // unchanged, so only the code changes.
            case 9968:
                // the new verification code, kept with the saved barcode and mobile
                AppUtils.saveLoginData(getBaseContext(), queryUri.toString(), AppUtils.getBarCode(getBaseContext()), AppUtils.getMobile(getBaseContext()));
                break;
            default:
                super.onConfirm(dialogId, queryUri);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items and does not call the superclass, so this screen builds no options menu of
        // its own.
        return true;
    }
}
