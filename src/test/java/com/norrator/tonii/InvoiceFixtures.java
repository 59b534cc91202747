package com.norrator.tonii;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.shape.MaterialShapeDrawable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.database.BasicRecordStore;

/** Basic rows for the invoice screens' tests, saved as the app saves them, their periods, and the dialogs shown. */
final class InvoiceFixtures {

    static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Today moved by the given months, on day 5. */
    static Calendar monthsFromNow(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        c.set(Calendar.DAY_OF_MONTH, 5);
        return c;
    }

    static String date(Calendar c) {
        return String.format(Locale.TAIWAN, "%tY-%<tm-%<td", c);
    }

    /** The ROC year and the period's even month, as bSection. */
    static String section(Calendar c) {
        int month = c.get(Calendar.MONTH) + 1;
        return (c.get(Calendar.YEAR) - 1911) + String.format(Locale.TAIWAN, "%02d", month + month % 2);
    }

    static void save(String number, String date, String section, String from, String random, int total, String seller, String shop, int category) {
        new BasicRecordStore(context()).saveBasic(number, date, shop, seller, section, random, "其他", total, from, "", "", "",
                "", "", "12:00:00", "", "", "", category);
    }

    static void save(String number, Calendar day, String from, int total) {
        save(number, date(day), section(day), from, "1234", total, "", "", 0);
    }

    static HashMap<String, Object> row(String number) {
        return new BasicRecordStore(context()).queryAllRows("WHERE bNumber = '" + number + "'").get(0);
    }

    /** Prize data whose current period draws the additional sixth prize 805, in the saved prize-string format. */
    static void savePrizeDataForThisPeriod() {
        Calendar now = Calendar.getInstance();
        int odd = now.get(Calendar.MONTH) + 1 - now.get(Calendar.MONTH) % 2;
        context().getSharedPreferences("invoicedata", Context.MODE_PRIVATE).edit()
                .putString("_prize__", "1&0/" + odd + "/" + (odd + 1) + "@a:00000[000]@d:[805]#0/0/0@d:[000]").apply();
    }

    /** The CustomDialogFragment with this id ("title") that the activity shows, or null. */
    static DialogFragment dialog(FragmentActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getArguments() != null && f.getArguments().getInt("title") == id) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    static void clickPositive(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's RecyclerView with this id, laid out so that its rows can be read and clicked. */
    static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Whether the colour of a text (or of its hint, when empty) reads on the nearest colour drawn behind it (white if none): a contrast of at least 4.5 to 1. */
    static boolean readable(TextView text) {
        int back = Color.WHITE;
        for (View v = text; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            Drawable d = v.getBackground();
            ColorStateList fill = d instanceof ColorDrawable ? ColorStateList.valueOf(((ColorDrawable) d).getColor())
                    : d instanceof GradientDrawable ? ((GradientDrawable) d).getColor()
                    : d instanceof MaterialShapeDrawable ? ((MaterialShapeDrawable) d).getFillColor() : null;
            if (fill != null && Color.alpha(fill.getDefaultColor()) != 0) {
                back = fill.getDefaultColor();
                break;
            }
        }
        double a = Color.luminance(text.length() > 0 ? text.getCurrentTextColor() : text.getCurrentHintTextColor()), b = Color.luminance(back);
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05) >= 4.5;
    }
}
