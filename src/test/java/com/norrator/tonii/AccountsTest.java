/*
 * Robolectric tests of the account screens: carrier login, barcode registration, the carrier and
 * member profiles, and the member web page with its JavaScript bridge. The screens talk to the
 * servers that LocalServers starts, and LocalServers.await waits out asynchronous results. The
 * tests then check what AppUtils stored, which FirebaseMessaging topics are subscribed, and
 * whether a widget update was broadcast. A dialog is found as the DialogFragment tagged "dialog"
 * and identified by the id in its "title" argument.
 */
package com.norrator.tonii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;

import app.common.AppUtils;
import stubserver.StubServer;
import testing.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * The messaging instance's live topic set. Tests clear it or seed it, so the subscribe and
     * unsubscribe calls of login and logout can be checked directly.
     */
    private final Set<String> topics = FirebaseMessaging.getInstance().topics;

    /**
     * Idles the main looper first so that a dialog posted by the last click is attached. The
     * assert fails at once if a different dialog is showing.
     */
    private static AlertDialog dialog(FragmentActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(id, dialog.getArguments().getInt("title"));
        return (AlertDialog) dialog.getDialog();
    }

    /**
     * Clicks the positive button, then idles again so the confirmation's work, including any next
     * dialog, runs before the caller goes on.
     */
    private static void confirm(FragmentActivity activity, int id) {
        dialog(activity, id).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean widgetUpdated() {
        // True if any broadcast so far carried the widget-update action; broadcasts from earlier
        // steps of the same test count too.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> app.getString(R.string.key_widget_update).equals(i.getAction()));
    }

    @Test
    public void carrierLoginSavesTheBarcodeTheServerReturns() throws Exception {
        LocalServers.start();
        topics.clear();
        // setup() takes the activity through create, start and resume, so its views exist.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_login_mobile)).setText("0912345678");
        ((EditText) login.findViewById(R.id.edit_login_verify)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // With the code "wrong", the login ends in dialog 9967 instead of finishing; the dialog is
        // confirmed before the retry.
        LocalServers.await(() -> login.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        confirm(login, 9967);

        ((EditText) login.findViewById(R.id.edit_login_verify)).setText("K7p2Vq9x");
        login.findViewById(R.id.btn_login).performClick();
        // The right code finishes the screen. The barcode checked next is one that was never
        // typed, so it must have come from the server's reply.
        LocalServers.await(login::isFinishing);
        assertEquals("/AB+12CD", AppUtils.getBarCode(app));
        assertEquals("K7p2Vq9x", AppUtils.getCardEncryptRaw(app));
        assertEquals("0912345678", AppUtils.getMobile(app));
        // A successful login subscribes the carrier topic and broadcasts a widget update.
        assertTrue(topics.contains("TONII_CARRIER"));
        assertTrue(widgetUpdated());
    }

    @Test
    public void barcodeRegistrationIsSentAndLeadsToLogin() throws Exception {
        StubServer server = LocalServers.start();
        NewLoginActivity register = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.edit_login_mobile)).setText("0911110011");
        ((EditText) register.findViewById(R.id.edit_register_email)).setText("jobs11@example.com");
        register.findViewById(R.id.btn_register).performClick();
        // The screen finishes after the request is sent; the email found in the server state shows
        // the request arrived.
        LocalServers.await(register::isFinishing);
        assertTrue(server.state().contains("jobs11@example.com"));
        // After registering, the next screen started is LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void carrierProfileEditsTheVerificationCodeAndLogsOut() {
        // Seeds a logged-in carrier with code, barcode and mobile, in saveLoginData's order.
        AppUtils.saveLoginData(app, "K7p2Vq9x", "/AB+12CD", "0912345678");
        topics.add("TONII_CARRIER");
        // The card list sends _type_carrier, but ProfileActivity reads only _type_member, so the
        // carrier part shows either way.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("_type_carrier", true)).setup().get();
        assertEquals("*/AB+12CD*", ((TextView) profile.findViewById(R.id.profile_barcode)).getText().toString());

        profile.findViewById(R.id.btn_profile_encrypt).performClick();
        // Confirming 9969 opens 9968, the edit dialog.
        confirm(profile, 9969);
        // the dialog's view is the EditText itself
        ((EditText) ((ViewGroup) dialog(profile, 9968).findViewById(android.R.id.custom)).getChildAt(0)).setText("N3w0Code");
        confirm(profile, 9968);
        // Only the code changes; the barcode is kept.
        assertEquals("N3w0Code", AppUtils.getCardEncryptRaw(app));
        assertEquals("/AB+12CD", AppUtils.getBarCode(app));

        profile.findViewById(R.id.btn_profile_logout).performClick();
        // Carrier logout clears the barcode, replaces TONII_CARRIER with TONII_NO_CARRIER and
        // finishes the screen.
        confirm(profile, 9991);
        assertEquals("", AppUtils.getBarCode(app));
        assertFalse(topics.contains("TONII_CARRIER"));
        assertTrue(topics.contains("TONII_NO_CARRIER"));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void memberProfileShowsTheMemberAndLogsOut() {
        // Seeds a member whose fifth value, uid-11, is the uid.
        AppUtils.saveUserData(app, "0912345678", "m@example.com", "王小明", "1", "uid-11", "t", "", "");
        topics.add("TONII_MEMBER");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("_type_member", true)).setup().get();
        assertTrue(((TextView) profile.findViewById(R.id.profile_member)).getText().toString().contains("王小明"));

        profile.findViewById(R.id.btn_profile_logout).performClick();
        // Member logout removes the uid, replaces TONII_MEMBER with TONII_NOT_MEMBER and finishes
        // the screen.
        confirm(profile, 9992);
        assertFalse(AppUtils.hasUid(app));
        assertTrue(topics.contains("TONII_NOT_MEMBER"));
        assertFalse(topics.contains("TONII_MEMBER"));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void memberPageOpensOtherHostsOutsideTheBridgeView() {
        // Built without the memberLogin extra; only its WebViewClient is checked.
        RegisterMemberActivity member = Robolectric.buildActivity(RegisterMemberActivity.class).setup().get();
        WebView web = member.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the member host stays in the WebView (false). Any other host returns true and
        // is opened outside as an ACTION_VIEW intent for the same address.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://member.example/receipt/terms"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/page"));
        Intent outside = shadowOf(member).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/page", outside.getDataString());
    }

    @Test
    public void memberBridgeSavesTheMemberSwitchesTopicsAndRegistersTheToken() throws Exception {
        StubServer server = LocalServers.start();
        topics.clear();
        // The bridge sends this stored token to the server; the test waits for it at the end.
        app.getSharedPreferences("myData", 0).edit().putString("fcm_token", "token-jobs11").apply();
        RegisterMemberActivity member = Robolectric.buildActivity(RegisterMemberActivity.class, new Intent().putExtra("memberLogin", true)).setup().get();
        // The page's bridge object is registered under the name Android. saveMemberInfo is looked
        // up by its eight String parameters, and setAccessible allows the call whatever the bridge
        // class's visibility.
        Object bridge = shadowOf((WebView) member.findViewById(R.id.webView)).getJavascriptInterface("Android");
        Class<?>[] eight = new Class<?>[8];
        Arrays.fill(eight, String.class);
        Method save = bridge.getClass().getMethod("saveMemberInfo", eight);
        save.setAccessible(true);
        // the page's values in the order saveUserData stores them
        save.invoke(bridge, "0912345678", "m@example.com", "王小明", "1", "uid-11", "t", "/AB+12CD", "K7p2Vq9x");

        // The bridge stores both the member's uid and the barcode and code passed last.
        assertEquals("uid-11", AppUtils.getUid(app));
        assertEquals("/AB+12CD", AppUtils.getBarCode(app));
        assertTrue(topics.contains("TONII_MEMBER"));
        assertTrue(widgetUpdated());
        // Saving the member also finishes the screen. The token upload runs asynchronously and is
        // awaited last.
        assertTrue(member.isFinishing());
        LocalServers.await(() -> server.state().contains("token-jobs11"));
    }
}
