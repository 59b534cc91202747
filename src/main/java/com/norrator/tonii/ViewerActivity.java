package com.norrator.tonii;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentTransaction;

import app.common.Logger;

import app.dialog.FragmentListener;
import app.dialog.ViewerFragment;

/**
 * Shows the page named by the "_url" extra in a ViewerFragment.
 */
public class ViewerActivity extends BaseActivity implements FragmentListener {
    private ViewerFragment fragment = null;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_viewer;
    }

    @Override
    protected String getActivityTag() {
        return "ViewerActivity";
    }

    @Override
    protected String getActionBarTitle() {
        return this.getResources().getString(R.string.app_name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu, but nothing is added to it.
        return true;
    }

    // FragmentListener


    @Override
    public void onFragmentInteraction2(Uri uri, String margin) {
        if (margin.equals("margin56")) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the web view's history first. The activity is left only when there is no
        // earlier page.
        if (fragment != null) {
            if (fragment.getWebView() != null && fragment.getWebView().canGoBack()) {
                fragment.getWebView().goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // A missing extra passes null through to the fragment.
        String url = intent.getStringExtra("_url");
        Logger.debug("ViewerActivity", "url : " + url);
        // The fragment is made on the first onStart only, so coming back to the screen keeps the
        // page and the web view's history that back handling walks.
        if (fragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("_url", url);
            fragment = ViewerFragment.newInstance(bundle);
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();
        }
    }
}
