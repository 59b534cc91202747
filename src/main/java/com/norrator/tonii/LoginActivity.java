/*
 * Sends the typed mobile number and verification code, with the advertising id as "did", to the
 * server through a LoginLoader, then acts on the status in the result map. fireLogin serves both
 * buttons: the apply button opens the application's no-barcode page in a browser, and any other
 * view starts the login. The typed values are kept in fields so that onLoadFinished can save them
 * with the barcode that comes back.
 */
package com.norrator.tonii;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.norrator.tonii.application.InvoiceApplication;

import java.util.Map;

import app.common.AppUtils;
import app.loader.LoginLoader;

/**
 * Carrier login: the server checks the mobile number and the verification code and returns the
 * mobile barcode, which is saved with them (AppUtils.saveLoginData updates the widget; LoginLoader
 * switches the push topics). With "register" (no barcode yet) it also offers the page where one is
 * applied for.
 */
public class LoginActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Map<Integer, Object>> {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Set by fireLogin before the loader starts and read when it finishes; null until the first
     * login attempt.
     */
    private String mobile = null;
    private String verify = null;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected String getActivityTag() {
        return TAG;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The apply button stays hidden unless the caller passed "register" as true.
        if (getIntent().getBooleanExtra("register", false)) {
            findViewById(R.id.btn_apply_barcode).setVisibility(View.VISIBLE);
        }
    }

    public void fireLogin(View v) {
        if (v.getId() == R.id.btn_apply_barcode) {
            openUrlInBrowser(Uri.parse(((InvoiceApplication) getApplication()).getNoBarcodeUrl()));
            return;
        }
        mobile = ((EditText) findViewById(R.id.edit_login_mobile)).getText().toString();
        verify = ((EditText) findViewById(R.id.edit_login_verify)).getText().toString();
        Bundle args = new Bundle();
        args.putString("did", AppUtils.getAdId(getBaseContext()));
        args.putString("mobile", mobile);
        args.putString("verify", verify);
        // restartLoader drops any earlier login loader and starts a new one with these arguments,
        // so each tap sends a new request; initLoader would hand back the old result.
        getSupportLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public Loader<Map<Integer, Object>> onCreateLoader(int id, Bundle args) {
        return new LoginLoader(getBaseContext(), args);
    }

    @Override
    public void onLoadFinished(Loader<Map<Integer, Object>> loader, Map<Integer, Object> result) {
        // The status is in slot 1. Both "ok" and "query_fail" count as logged in: the barcode and
        // the typed values are saved and the screen closes.
        Object status = result.get(1);
        if ("ok".equals(status) || "query_fail".equals(status)) {
            // slot 0 holds the card number, the mobile barcode
            AppUtils.saveLoginData(getBaseContext(), verify, (String) result.get(0), mobile);
            finish();
        } else if ("phonecardencrypt_err".equals(status)) {
            // An encryption error status shows dialog 9967 instead of a message.
            showDialog(9967, Uri.EMPTY);
        } else {
            // Any other status shows a message: the connection error text when slot 0 holds
            // "connect_error", otherwise the login failure text.
            showMessageDialog(getString("connect_error".equals(result.get(0)) ? R.string.loader_connect_error : R.string.msg_login_fail));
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
