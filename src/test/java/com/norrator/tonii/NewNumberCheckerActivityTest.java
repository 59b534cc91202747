/*
 * Exercises the number checker screen, where a few final digits are typed on its keypad or spoken
 * and then compared with saved winning numbers. Every test starts from the same prize string
 * written to shared preferences, so outcomes such as 956 winning and 123 losing follow from it.
 * Key presses go through helpers that find keypad buttons by their label and then idle the main
 * looper, since the check's results are posted there. Other tests cover layout sizes, the choice
 * of draw periods, the sound-set menu, speech input, and the camera permission path to the
 * scanner.
 */
package com.norrator.tonii;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewNumberCheckerActivityTest {

    /**
     * The current calendar year minus 1911, so both periods in PRIZE_DATA always fall in the year
     * the test runs, in that numbering.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) - 1911;
    // The latest draw (September-October) and the one before, in the saved prize-string format.
    static final String PRIZE_DATA = "1&" + YEAR + "/9/10/" + YEAR + "-11-25/" + YEAR + "-12-5/461B7E/FCDFFF/6C2DC7/white"
            + "@a:51730[762]@b:67442[563]@c:11036[956]/55794[786]/62610[317]@d:[079]"
            + "#" + YEAR + "/7/8/" + YEAR + "-9-25/" + YEAR + "-10-5/C11B17/FFF8C6/E55451/white"
            + "@a:91605[081]@b:38187[237]@c:93749[881]/29592[686]/68783[835]@d:[076]";

    /** Saves the winning numbers as the home screen's download does, and lets the clips "play" in the JVM. */
    static void savePrizeData() {
        // commit() writes synchronously, so the string is in place before any activity built
        // afterwards reads it.
        ApplicationProvider.getApplicationContext().getSharedPreferences("invoicedata", Context.MODE_PRIVATE)
                .edit().putString("_prize__", PRIZE_DATA).commit();
        ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo());
    }

    @Before
    public void setUp() {
        savePrizeData();
    }

    /**
     * Each digit is pressed as a separate button click, and the looper is idled once at the end,
     * so checks posted during typing have run before any assertion.
     */
    private static void type(NewNumberCheckerActivity checker, String digits) {
        for (char digit : digits.toCharArray()) {
            press(checker.findViewById(R.id.number_container), String.valueOf(digit));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the view tree depth-first for the first Button whose text equals the label. It
     * returns that button's performClick() result, or false when no button in the group matches.
     */
    private static boolean press(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && label.contentEquals(((Button) child).getText())) {
                return child.performClick();
            }
            if (child instanceof ViewGroup && press((ViewGroup) child, label)) {
                return true;
            }
        }
        return false;
    }

    private static String text(NewNumberCheckerActivity checker, int id) {
        return ((TextView) checker.findViewById(id)).getText().toString();
    }

    private static DialogFragment dialog(NewNumberCheckerActivity checker) {
        // Dialog fragments are shown through a fragment transaction that commits on the main
        // looper, so the looper is idled before the lookup by the "dialog" tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) checker.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void typedLastThreeDigitsShowThePrizeTierWithSoundAndVibration() {
        NewNumberCheckerActivity checker = Robolectric.buildActivity(NewNumberCheckerActivity.class).setup().get();
        // Baseline for the tone count, so that only tones played by this test's checks are
        // compared.
        int tones = ShadowToneGenerator.getPlayedTones().size();

        type(checker, "956");
        assertEquals("中獎!", text(checker, R.id.winning_status));
        // The summary must show the full eight-digit number 11036956, which ends in the typed 956.
        assertTrue(text(checker, R.id.information_summary).contains("11036956"));
        assertArrayEquals(new long[]{10, 100, 10, 100, 10, 100},
                shadowOf((Vibrator) checker.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        // A second, losing number clears the summary, while the running counts keep both checks:
        // two numbers checked, one of them a win.
        type(checker, "123");
        assertEquals("沒中", text(checker, R.id.winning_status));
        assertEquals("", text(checker, R.id.information_summary));
        assertEquals("共2張", text(checker, R.id.number_summary));
        assertEquals("中1張", text(checker, R.id.number_winning_summary));
        // The six key presses over the two numbers must add exactly two played tones.
        assertEquals(tones + 2, ShadowToneGenerator.getPlayedTones().size());
    }

    /**
     * Native graphics and a fixed 360 by 640 dp xhdpi screen give the views real measured sizes.
     * The voice button must match the keypad container's width, and the typed number's view must
     * be at least one line tall.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void speechButtonSpansTheKeypadAndTheTypedNumberShowsWhole() {
        NewNumberCheckerActivity checker = Robolectric.buildActivity(NewNumberCheckerActivity.class).setup().get();
        type(checker, "472");
        assertEquals(checker.findViewById(R.id.number_container).getWidth(), checker.findViewById(R.id.btn_num_voice).getWidth());
        TextView number = checker.findViewById(R.id.panel_number);
        assertTrue(number.getHeight() >= number.getLineHeight());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void typedAndSpokenNumbersTakeThePanelSizeInPixels() {
        NewNumberCheckerActivity checker = Robolectric.buildActivity(NewNumberCheckerActivity.class).setup().get();
        TextView number = checker.findViewById(R.id.panel_number);
        // The panel dimension is read as whole pixels while the text size is a float, which is why
        // the comparisons allow half a pixel of tolerance.
        float size = checker.getResources().getDimensionPixelSize(R.dimen.size_number_checker_panel);
        type(checker, "472");
        assertEquals(size, number.getTextSize(), 0.5f);

        checker.findViewById(R.id.btn_num_voice).performClick();
        Intent speech = shadowOf(checker).getNextStartedActivityForResult().intent;
        // The recognizer result is fed back by hand, since no speech activity runs. The spoken
        // number must land in the same panel at the same size as a typed one.
        shadowOf(checker).receiveResult(speech, NewNumberCheckerActivity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("956"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("956", number.getText().toString());
        assertEquals(size, number.getTextSize(), 0.5f);
    }

    @Test
    public void periodsShownAreThePeriodsChecked() {
        NewNumberCheckerActivity checker = Robolectric.buildActivity(NewNumberCheckerActivity.class).setup().get();
        // Until a period is chosen, both are shown and checked: 881 is in the previous period only.
        assertEquals("7,8,9,10月 對獎", ((TextView) checker.findViewById(R.id.information_summary)).getHint().toString());
        assertTrue(InvoiceFixtures.readable(checker.findViewById(R.id.information_summary)));
        type(checker, "881");
        assertEquals("中獎!", text(checker, R.id.winning_status));

        // Choosing the first period option narrows both the hint and the check to the latest draw,
        // so the same 881 now loses.
        shadowOf(checker).clickMenuItem(R.id.action_number_option_1);
        assertEquals("9,10月 對獎", ((TextView) checker.findViewById(R.id.information_summary)).getHint().toString());
        type(checker, "881");
        assertEquals("沒中", text(checker, R.id.winning_status));
    }

    @Test
    public void spokenNumberIsCheckedInTheChosenSoundSet() {
        NewNumberCheckerActivity checker = Robolectric.buildActivity(NewNumberCheckerActivity.class).setup().get();
        shadowOf(checker).clickMenuItem(R.id.action_choose_sound_effect);
        DialogFragment picker = dialog(checker);
        assertEquals(9988, picker.getArguments().getInt("title"));
        shadowOf(((AlertDialog) picker.getDialog()).getListView()).performItemClick(1);  // 靜音
        // Picking list item 1 stores its index, 1, under the sound-set key in the default shared
        // preferences.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(checker).getInt(checker.getString(R.string.key_personvoice), 0));

        // Baselines for queued clips and played tones. With the chosen set, neither count may grow
        // during the spoken check.
        int clips = BaseActivity.pendingTracks.size();
        int tones = ShadowToneGenerator.getPlayedTones().size();
        checker.findViewById(R.id.btn_num_voice).performClick();
        Intent speech = shadowOf(checker).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // Two recognizer candidates are given: the first holds no digits, and the second has a
        // character after the number. The panel must end up showing only 956.
        ArrayList<String> heard = new ArrayList<>(List.of("好", "956號"));
        shadowOf(checker).receiveResult(speech, NewNumberCheckerActivity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("956", text(checker, R.id.panel_number));
        assertEquals("中獎!", text(checker, R.id.winning_status));
        assertEquals(clips, BaseActivity.pendingTracks.size());
        assertEquals(tones, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void scanMenuOpensTheScannerOnceTheCameraIsAllowed() {
        ActivityController<NewNumberCheckerActivity> controller = Robolectric.buildActivity(NewNumberCheckerActivity.class).setup();
        NewNumberCheckerActivity checker = controller.get();
        shadowOf(checker).clickMenuItem(R.id.action_scan);
        // The neutral button of the scan menu's dialog leads to the camera permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(checker).getLastRequestedPermission().requestedPermissions[0]);

        // Pausing before the result and resuming after it mirrors the system permission dialog
        // covering the screen. On resume the checker must show the dialog titled 9989, whose
        // positive button starts the continuous capture screen.
        controller.pause();
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        checker.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        DialogFragment autoSave = dialog(checker);
        assertEquals(9989, autoSave.getArguments().getInt("title"));
        ((AlertDialog) autoSave.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ContinuousCaptureActivity.class.getName(), shadowOf(checker).getNextStartedActivity().getComponent().getClassName());
    }
}
