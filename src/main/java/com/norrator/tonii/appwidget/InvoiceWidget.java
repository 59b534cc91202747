/*
 * Builds and pushes the home-screen widget's view. When AppUtils reports a stored code, the code
 * is drawn with a font from the app's assets onto a fresh bitmap, and the widget shows that image
 * with the code as text beneath it. Otherwise the widget shows a placeholder image and empty text.
 * Tapping the widget root opens MainActivity. Updates come from the system's onUpdate or from a
 * broadcast whose action equals the key_widget_update string resource; that broadcast looks up
 * every id of this provider and reruns onUpdate.
 */
package com.norrator.tonii.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.RemoteViews;

import com.norrator.tonii.MainActivity;
import com.norrator.tonii.R;

import app.common.AppUtils;
import app.common.Logger;

/**
 * Implementation of App Widget functionality.
 */
public class InvoiceWidget extends AppWidgetProvider {

    /**
     * Nothing is cached: each call inflates a new RemoteViews and, when a code exists, reloads the
     * font and redraws the bitmap.
     */
    private RemoteViews buildBarcode(Context context) {

        Logger.debug("InvoiceWidget", "buildBarcode invoked!!");

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_main);

        if (AppUtils.hasBarCode(context) == true) // 使用 Font 轉換
        {
            // The code is wrapped in asterisks, and the same wrapped string goes to the text view
            // below, so a stored code "ABC123" is drawn and shown as "*ABC123*".
            String barcode = "*" + AppUtils.getBarCode(context)  +"*";
            // The bitmap size is fixed and does not follow the widget's size or the text's width,
            // so glyphs past 1000 pixels to the right are simply not drawn.
            Bitmap bitmap = Bitmap.createBitmap(1000, 217 , Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            Typeface fontType = Typeface.createFromAsset(context.getAssets(), "fonts/ConnectCode39.ttf");

            paint.setAntiAlias(true);
            paint.setSubpixelText(true);
            paint.setTypeface(fontType);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(96);

            // The measured bounds are only logged; the drawing position below is fixed and does
            // not use them.
            Rect textBounds = new Rect();
            paint.getTextBounds(barcode, 0, barcode.length(), textBounds);
            Logger.verbose("InvoiceWidget", "textBounds.left : " + textBounds.left);
            Logger.verbose("InvoiceWidget", "textBounds.right : " + textBounds.right);
            Logger.verbose("InvoiceWidget", "textBounds.top : " + textBounds.top);
            Logger.verbose("InvoiceWidget", "textBounds.bottom : " + textBounds.bottom);

            // A newly created ARGB_8888 bitmap is fully transparent, so it is filled white before
            // the black text is drawn.
            canvas.drawColor(Color.WHITE);
            int x = 40;
            // drawText takes y as the text baseline, so glyphs rise upward from row 188 of the
            // 217-row bitmap; a top bound of -70 would put them from row 118 down to 188.
            int y = 188 ;
            canvas.drawText(barcode, x, y, paint);
            views.setImageViewBitmap(R.id.widget_barcode, bitmap);
            views.setTextViewText(R.id.widget_barcode_text, barcode);
        } else {
            // The placeholder branch also clears the text, so an earlier code does not stay
            // visible after it is removed.
            views.setImageViewResource(R.id.widget_barcode, R.mipmap.bg_appwidget);
            views.setTextViewText(R.id.widget_barcode_text, "");
        }

        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        PendingIntent pendingIntent = null;
        // From API 31 on, the platform requires an explicit mutability flag when a PendingIntent
        // is created, so the two branches differ only in that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        // The same request code and intent are used on every build, so each update points the
        // root's click at the same activity launch.
        views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);

        return views;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    /**
     * super.onReceive first handles the standard widget broadcasts, which may call onUpdate
     * themselves; the custom action is checked only after that.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Logger.debug("InvoiceWidget", "onReceive(" + intent.getAction() + ") invoked!!");
        // A broadcast without an action would make getAction() return null and throw here, before
        // the comparison.
        if (intent.getAction().equals(context.getResources().getString(R.string.key_widget_update))) {
            ComponentName thisWidget = new ComponentName(context, InvoiceWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // This finds every placed instance of this provider; with none placed the array is
            // empty and onUpdate changes nothing.
            int appWidgetIds[] = appWidgetManager.getAppWidgetIds(thisWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);

        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // buildBarcode runs once per id, so the bitmap is rendered again for each placed widget
        // rather than shared.
        for(int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildBarcode(context));
        }
    }
}
