package com.norrator.tonii;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * The launcher, and what the widget opens: it opens the start screen that the default preference
 * launchPref names, "1" (the default) the prize check, "2" the main screen.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String launchPref = PreferenceManager.getDefaultSharedPreferences(this).getString("launchPref", "1");
        startActivity(new Intent(this, "2".equals(launchPref) ? FrontUIActivity.class : NewNumberCheckerActivity.class));
        finish();
    }
}
