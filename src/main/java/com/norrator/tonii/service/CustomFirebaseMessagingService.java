/*
 * Turns a push message whose "toniipush" data field holds JSON into a custom-layout notification,
 * and hands a refreshed messaging token to the app. onMessageReceived parses the JSON and builds
 * an intent to NotificationHandler carrying "con", an optional "url" and a push flag, wrapped in a
 * back-stack PendingIntent. It then picks a layout from the "color" value, fills in title, message
 * and a month/day stamp, makes sure the notification channel exists, and posts the notification.
 * ensureLocationChannel is static and can be called from elsewhere; it creates the low-importance
 * channel only once. onNewToken saves the token and then calls registerToken.
 */
package com.norrator.tonii.service;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.norrator.tonii.NotificationHandler;
import com.norrator.tonii.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import app.common.AppUtils;
import app.common.Logger;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {
  /**
   * On API 26 and above this creates the "notification_channel_location" channel with low
   * importance and with lights and vibration off. Below API 26 it does nothing, because channels
   * do not exist there.
   */
  public static void ensureLocationChannel(Context context) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      NotificationManager notificationManager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        // Create the NotificationChannel
        if (notificationManager.getNotificationChannel("notification_channel_location") != null) {
          // An existing channel is left untouched, so repeated calls from every push cost only
          // this lookup.
          return;
        }
        String name = context.getString(R.string.notification_chnnl_location);
        String description = context.getString(R.string.notification_chnnl_location_descr);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel("notification_channel_location", name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(false);
        mChannel.enableVibration(false);

        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        notificationManager.createNotificationChannel(mChannel);
      }
    }
  }
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		Map<String, String> data = remoteMessage.getData();
    WeakReference<Context> mContext = new WeakReference<Context>(this.getBaseContext());
		Logger.verbose("onMessageReceived", data.get("toniipush"));
		// Messages without "toniipush" are ignored. If any of "color", "title", "msg" or "con" is
		// missing, getString throws, and the outer catch logs the error and drops the
		// notification.
		if (data.get("toniipush") != null) {
			try {
		    JSONObject jobj = new JSONObject(data.get("toniipush"));
		    String theme = jobj.getString("color");
		    String subject = jobj.getString("title");
		    String message = jobj.getString("msg");
        String url = null;
		    // "url" is optional: getString throws when it is absent, the exception is swallowed,
		    // url stays null and no "url" extra is added.
		    try {
        	url = jobj.getString("url");
        } catch (Exception e) {
        }
		    String con = jobj.getString("con");

		    Intent intent = new Intent(mContext.get(), NotificationHandler.class);
        intent.putExtra("con", con);
        if (url != null) {
          intent.putExtra("url", url);
        }
        intent.putExtra("flag_push", true);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(mContext.get());
        taskStackBuilder.addParentStack(NotificationHandler.class);
        taskStackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every push, so its
        // extras are replaced by the latest con and url. FLAG_IMMUTABLE is required when targeting
        // API 31 and above.
        PendingIntent pi = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		    
		    int layout;
		    // Each known color name selects its own layout; "red" maps to the plain notification
		    // layout, and any other value, including an empty string, falls to notification_none.
		    switch (theme) {
			    case "yellow":
			    	layout = R.layout.notification_wyellow;
			    	break;
			    case "green":
			    	layout = R.layout.notification_wgreen;
			    	break;
			    case "blue":
			    	layout = R.layout.notification_wblue;
			    	break;
			    case "red":
			    	layout = R.layout.notification;
				    break;
			    case "black":
				    layout = R.layout.notification_black;
				    break;
			    case "paper":
				    layout = R.layout.notification_paper;
				    break;
          case "warm":
            layout = R.layout.notification_warm;
            break;
          case "oceanblue":
            layout = R.layout.notification_oceanblue;
            break;
			    default:
			    	layout = R.layout.notification_none;
			    	break;
			  }

			  // Every layout chosen above is expected to contain views with the ids title, message
			  // and updatetime, which are filled in next.
			  final RemoteViews remoteViews = new RemoteViews(mContext.get().getPackageName(), layout);
			  remoteViews.setTextViewText(R.id.title, subject);
			  remoteViews.setTextViewText(R.id.message, message);

				// Only the month and day are shown: March 7 becomes "03/07", with no year or time.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.TAIWAN);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
	    	String dateStr = sdf.format(calendar.getTime());
			  remoteViews.setTextViewText(R.id.updatetime, dateStr);

        // On API 26 and above the channel must exist before notify, or the system does not show
        // the notification.
        ensureLocationChannel(mContext.get());

		    // Display the notification
        NotificationManager mNotificationManager =
            (NotificationManager) mContext.get().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
          // API 26 and above use the framework builder tied to the channel; older versions use the
          // compat builder without a channel. Both set the same fields.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(mContext.get().getApplicationContext(), "notification_channel_location")
              .setSmallIcon(R.mipmap.ic_push)
              .setContentTitle(mContext.get().getString(R.string.app_name))
              .setContent(remoteViews)
              .setVibrate(new long[] { 100, 250 })
              .setDefaults(android.app.Notification.DEFAULT_SOUND)
              .setContentIntent(pi)
              .setAutoCancel(true);
            // The fixed id 0 makes each new push replace the previous one instead of stacking;
            // setAutoCancel removes it once tapped.
            mNotificationManager.notify(0, builder.build());
          } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext.get().getApplicationContext())
                .setSmallIcon(R.mipmap.ic_push)
                .setContentTitle(mContext.get().getString(R.string.app_name))
                .setContent(remoteViews)
                .setVibrate(new long[]{100, 250})
                .setDefaults(android.app.Notification.DEFAULT_SOUND)
                .setContentIntent(pi)
                .setAutoCancel(true);
            mNotificationManager.notify(0, mBuilder.build());
          }
        }
		  } catch (Exception e) {
		    Logger.errorWithCause("onMessageReceived", "push message not shown", e);
		  }
		}
	}

  @Override
  public void onNewToken(String token) {
    // The token is saved before registerToken runs, and registerToken receives only the context.
    Logger.debug("CustomFireBaseMsg", "onNewToken("+token+") invoked!!");
    super.onNewToken(token);
    WeakReference<Context> mContext = new WeakReference<Context>(this.getBaseContext());
    AppUtils.saveFcmToken(mContext.get(), token);
    AppUtils.registerToken(mContext.get());
  }
}
