/*
 * Checks that the launcher activity forwards straight to the number checker. The checker is built
 * from the very intent the launcher sent, and it must title its action bar with the app name.
 */
package com.norrator.tonii;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensThePrizeCheckScreen() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken from the launcher's shadow, so it is the intent MainActivity started during setup.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NewNumberCheckerActivity.class.getName(), next.getComponent().getClassName());

        NewNumberCheckerActivity checker = Robolectric.buildActivity(NewNumberCheckerActivity.class, next).setup().get();
        assertEquals(checker.getString(R.string.app_name), checker.getSupportActionBar().getTitle());
    }
}
