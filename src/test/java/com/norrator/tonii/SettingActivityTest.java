/*
 * Toggles the push-notification checkbox on the settings screen and waits for the stub server to
 * record the stored token with the matching push flag. Each toggle is followed by a pause, which
 * is when the test expects the change to be sent.
 */
package com.norrator.tonii;

import android.preference.CheckBoxPreference;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Pattern;

import app.common.AppUtils;
import stubserver.StubServer;
import testing.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static void toggle(ActivityController<SettingActivity> controller, boolean on) {
        ((CheckBoxPreference) controller.get().findPreference("checkbox_preference_pushes")).setChecked(on);
        controller.pause();
    }

    /** Whether the server holds the token with this push flag. */
    static boolean registered(StubServer server, String token, String push) {
        // Matches an opening brace followed, before the next closing brace, by both the token pair
        // and the push pair in either order. For example, {"push":"0","token":"settings-token"}
        // matches token settings-token with push 0.
        return Pattern.compile("\\{(?=[^}]*\"token\":\"" + token + "\")(?=[^}]*\"push\":\"" + push + "\")").matcher(server.state()).find();
    }

    @Test
    public void turningPushesOffAndOnPostsTheToken() throws Exception {
        StubServer server = LocalServers.start();
        AppUtils.saveFcmToken(ApplicationProvider.getApplicationContext(), "settings-token");
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        toggle(controller, false);
        LocalServers.await(() -> registered(server, "settings-token", "0"));
        // A change made after the screen was left and resumed is applied too.
        controller.resume();
        toggle(controller, true);
        LocalServers.await(() -> registered(server, "settings-token", "1"));
    }
}
