/*
 * Sends the typed mobile number and e-mail, with the advertising id as "did", to the server
 * through a RegisterLoader, then reads a status from the reply. On "ok" it shows a notice and
 * hands over to LoginActivity. Otherwise it shows the failure message with the status in it.
 */
package com.norrator.tonii;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import app.common.AppUtils;
import app.loader.RegisterLoader;

/**
 * Applies for a mobile barcode with the mobile number and e-mail (RegisterLoader), opened instead
 * of LoginActivity when the application's carrier flag is on. Once the server accepts, the login
 * screen follows for the verification code that is sent.
 */
public class NewLoginActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Map<Integer, Object>> {
    private static final String TAG = NewLoginActivity.class.getSimpleName();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_new_login;
    }

    @Override
    protected String getActivityTag() {
        return TAG;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_new_login);
    }

    public void fireRegister(View v) {
        Bundle args = new Bundle();
        args.putString("did", AppUtils.getAdId(getBaseContext()));
        args.putString("mobile", ((EditText) findViewById(R.id.edit_login_mobile)).getText().toString());
        args.putString("email", ((EditText) findViewById(R.id.edit_register_email)).getText().toString());
        // restartLoader is used so each tap sends a new request instead of handing back the
        // previous result.
        getSupportLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public Loader<Map<Integer, Object>> onCreateLoader(int id, Bundle args) {
        return new RegisterLoader(getBaseContext(), args);
    }

    @Override
    public void onLoadFinished(Loader<Map<Integer, Object>> loader, Map<Integer, Object> result) {
        // slot 0 is the server's body, or "connect_error"
        String status;
        try {
            // optString gives empty text when the body has no "status", and that empty status is
            // then reported as a failure.
            status = new JSONObject((String) result.get(0)).optString("status");
        } catch (JSONException e) {
            // Text that is not JSON, such as "connect_error", becomes the status itself and
            // appears in the failure message.
            status = (String) result.get(0);
        }
        if ("ok".equals(status)) {
            Toast.makeText(getBaseContext(), R.string.msg_register_ok, Toast.LENGTH_LONG).show();
            // finish removes this screen, so going back from the login screen does not return to
            // the registration form.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            showMessageDialog(getString(R.string.msg_register_fail, status));
        }
    }

    @Override
    public void onLoaderReset(Loader<Map<Integer, Object>> loader) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
