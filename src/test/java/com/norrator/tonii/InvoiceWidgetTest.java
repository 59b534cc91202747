/*
 * Drives the home-screen widget through its whole cycle under Robolectric. A freshly placed widget
 * shows an empty caption over a placeholder image. Saving login data must then broadcast to the
 * app's own package and redraw the widget with a barcode. Tapping the widget must start the main
 * activity. The order matters, because the redraw only lands after the main looper runs the queued
 * broadcast.
 */
package com.norrator.tonii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.norrator.tonii.appwidget.InvoiceWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

import app.common.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class InvoiceWidgetTest {

    @Test
    public void showsTheSavedBarcodeAndOpensTheApp() {
        Application app = ApplicationProvider.getApplicationContext();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(InvoiceWidget.class, R.layout.appwidget_main);
        assertEquals("", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_barcode_text)).getText().toString());
        assertEquals(R.mipmap.bg_appwidget, shadowOf(((ImageView) widgets.getViewFor(id).findViewById(R.id.widget_barcode)).getDrawable()).getCreatedFromResId());

        AppUtils.saveLoginData(app, "K7p2Vq9x", "/AB+12CD", "0912345678");
        // The save's broadcast is queued, so the main looper must run before the widget can show
        // the new data.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
        // The view is fetched again after the update instead of reusing the one read before
        // saving.
        View widget = widgets.getViewFor(id);
        assertEquals("*/AB+12CD*", ((TextView) widget.findViewById(R.id.widget_barcode_text)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) widget.findViewById(R.id.widget_barcode)).getDrawable()).getBitmap());

        widget.findViewById(R.id.widget_root).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
