/*
 * Exercises the front screen's navigation drawer and BaseActivity: what each drawer row opens, how
 * a row view is reused, that ads with no fill stay hidden, and that a screen whose layout has no
 * drawer still starts. Each click is followed by idling the main looper, and the test reads the
 * result from the next started activity or from the fragment dialog tagged "dialog".
 */
package com.norrator.tonii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void eachRowOpensItsScreenOrDialog() {
        FrontUIActivity activity = Robolectric.buildActivity(FrontUIActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Each entry is a started activity's class name, the scheme of an implicit intent, a
        // dialog's title number, or "" when a row opens nothing.
        String[] expected = {"NewNumberCheckerActivity", "FrontUIActivity", "RegisterMemberActivity", "LoginActivity",
                "SettingActivity", "", "ViewerActivity", "mailto", "9995", "https", "InvoiceListActivity",
                "ManualInputActivity", "CardContainerActivity", "9978", "", "9995", "9995", "9995"};
        for (int row = 0; row < expected.length; row++) {
            drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
            // getShortClassName gives the name relative to the package with a leading dot, which
            // substring(1) drops.
            String opened = started != null ? (started.getComponent() != null
                    ? started.getComponent().getShortClassName().substring(1) : started.getData().getScheme())
                    : dialog != null ? String.valueOf(dialog.getArguments().getInt("title")) : "";
            assertEquals("row " + row, expected[row], opened);
            // Row 13 is the one expecting dialog 9978, the statistics consent.
            if (row == 13) {
                // Confirming the statistics consent turns statistics on and opens the chart.
                ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(CustChartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("statistics_status__++", false));
            } else if (dialog != null) dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSubtitleRowsViewReusedForAnOrdinaryRowShowsItsIconOnThePlainBackground() {
        FrontUIActivity activity = Robolectric.buildActivity(FrontUIActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Row 5 is one of the rows that open nothing; passing its view as the recycled view for
        // row 6 must return that same view, restyled as an ordinary row.
        View row = drawer.getAdapter().getView(5, null, drawer);
        assertEquals(row, drawer.getAdapter().getView(6, row, drawer));
        assertEquals(View.VISIBLE, row.findViewById(R.id.drawer_image).getVisibility());
        assertNull(row.getBackground());
    }

    @Test
    public void adsThatGetNoFillStayHidden() {
        PreferenceManager.getDefaultSharedPreferences(androidx.test.core.app.ApplicationProvider.getApplicationContext())
                .edit().putString("launchPref", "2").commit();
        // The extra asks the front screen to show an interstitial ad.
        FrontUIActivity activity = Robolectric.buildActivity(FrontUIActivity.class,
                new Intent().putExtra("_flag_should_show_inst_ad", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no fill, the banner stays GONE and no interstitial is kept in BaseActivity.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertNull(BaseActivity.interstitialAd);
    }

    /** A screen whose layout has no drawer. */
    static class PlainActivity extends BaseActivity {
        /**
         * This layout has no left_drawer view, which is what the test below relies on.
         */
        @Override protected int getContentLayoutId() { return R.layout.activity_display_member_card; }
        @Override protected String getActivityTag() { return "PlainActivity"; }
        @Override protected String getActionBarTitle() { return "plain"; }
    }

    @Test
    public void aScreenWithoutADrawerStarts() {
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        // The action bar title comes from getActionBarTitle.
        assertEquals("plain", activity.getSupportActionBar().getTitle());
    }
}
