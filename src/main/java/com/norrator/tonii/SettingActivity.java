/*
 * Shows the preferences screen and, when the user leaves it, applies the push-notification setting
 * to the messaging topic. A listener registered in onResume and removed in onPause only records
 * that some preference changed. onPause then subscribes to or unsubscribes from the push topic. It
 * also re-registers the token when the value differs from the snapshot taken on resume.
 */
package com.norrator.tonii;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.firebase.messaging.FirebaseMessaging;

import app.common.AppUtils;
import app.common.Logger;

public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = SettingActivity.class.getSimpleName();
    /**
     * Set by any preference key, not only the push checkbox, and cleared after onPause acts on it.
     */
    private boolean preferencesChanged = false;
    private boolean pushesEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        Logger.debug(TAG, "isPreferencesChanged : " + preferencesChanged);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Value on resuming. onPause compares against it to tell whether the push setting actually
        // flipped; both reads default to true.
        pushesEnabled = prefs.getBoolean("checkbox_preference_pushes", true);
    }


    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        // If nothing changed, leaving the screen touches neither the topic nor the token.
        if (preferencesChanged) {
            Boolean flagPushes = prefs.getBoolean("checkbox_preference_pushes", true);
            Logger.verbose(TAG, "flagPushes ? " + flagPushes);
            if (flagPushes) {
                FirebaseMessaging.getInstance().subscribeToTopic("TONII_ANDROID_PUSH_ON");
                Logger.verbose(TAG, "subscribeToTopic : TONII_ANDROID_PUSH_ON");
                // Token registration runs only when the push value differs from the one read in
                // onResume. The topic call runs on every change.
                if (!pushesEnabled) {
                    AppUtils.registerToken(getBaseContext());
                }
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("TONII_ANDROID_PUSH_ON");
                Logger.verbose(TAG, "unsubscribeFromTopic : TONII_ANDROID_PUSH_ON");
                // Example: resume reads true and the user unchecks the box. onPause reads false
                // and unsubscribes, and because the snapshot was true it registers the token once.
                if (pushesEnabled) {
                    AppUtils.registerToken(getBaseContext());
                }
            }
            preferencesChanged = false;
        }
        // Unregistering here pairs with the registration in onResume, so changes made while paused
        // are not recorded.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Logger.debug(TAG, "key : " + key);
        if (!preferencesChanged) {
            preferencesChanged = true;
        }
    }
}
