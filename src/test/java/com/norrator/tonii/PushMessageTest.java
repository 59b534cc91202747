/*
 * Checks the two things the push messaging service reacts to. The first is a data message under
 * the "toniipush" key, holding JSON with a title, a text, a target screen and a page address. It
 * must post a notification whose tap goes through NotificationHandler to the viewer with that
 * address. The second is a new token, which must reach the registration server, as seen through a
 * local stub server.
 */
package com.norrator.tonii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.norrator.tonii.service.CustomFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.StubServer;
import testing.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void aMessageShowsANotificationThatOpensTheNamedScreen() {
        Application app = ApplicationProvider.getApplicationContext();
        CustomFirebaseMessagingService service = Robolectric.setupService(CustomFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Map.of("toniipush",
                "{\"color\":\"green\",\"title\":\"開獎囉\",\"msg\":\"本期號碼已公布\",\"con\":\"viewer\",\"url\":\"https://app-site.example/tonii_list.html\"}")));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // A content intent can carry several intents, with the one that actually opens last, so
        // the handler is taken from the end of the array.
        Intent[] tapped = shadowOf(shown.contentIntent).getSavedIntents();
        Intent handler = tapped[tapped.length - 1];
        assertEquals(NotificationHandler.class.getName(), handler.getComponent().getClassName());

        NotificationHandler opened = Robolectric.buildActivity(NotificationHandler.class, handler).setup().get();
        Intent screen = shadowOf(opened).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), screen.getComponent().getClassName());
        // The page address from the message travels to the viewer under "_url", and the boolean
        // extra checked next must be true.
        assertEquals("https://app-site.example/tonii_list.html", screen.getStringExtra("_url"));
        assertTrue(screen.getBooleanExtra("_+NOTIFICATION+_", false));
        // Back from it goes to the start screen.
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, screen).setup().get();
        viewer.onBackPressed();
        assertEquals(NewNumberCheckerActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsRegistered() throws Exception {
        StubServer server = LocalServers.start();
        Robolectric.setupService(CustomFirebaseMessagingService.class).onNewToken("push-token");
        // Registration is awaited by polling the stub server's state until it holds this token
        // with push flag "1".
        LocalServers.await(() -> SettingActivityTest.registered(server, "push-token", "1"));
    }
}
