/*
 * Builds the activity that the package's launch intent names, then builds whatever activity that
 * one started next, with the local servers running. Before it reads the screen, it runs the main
 * looper for two seconds. It runs as a JUnit test, or from main, which exits with status 0 on
 * success and 1 on failure.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import testing.LocalServers;

/**
 * Starts the app as a launcher would, with the stand-in server: the manifest's launcher activity,
 * then the screen it opens. Prints that screen's texts and writes its picture to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        // Tells Robolectric to instrument the Android framework at run time instead of using its
        // prebuilt instrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        // Each failure's stack trace goes to standard error before the process exits.
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Must come before any activity is built, so the app's first requests already go to the
        // local ports.
        LocalServers.start();
        Context context = ApplicationProvider.getApplicationContext();
        // Null if the manifest declares no launcher activity, and the next line would then throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The intent the launcher passed to startActivity; null if it started none.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Every 50 ms for two seconds, runs the main-looper tasks queued so far, so answers that
        // arrive later are still handled.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(launch.getComponent().getShortClassName() + " -> " + next.getComponent().getShortClassName());
        View root = screen.getWindow().getDecorView();
        print(root);
        // The size comes from the layout under the qualifiers, 360x640dp at xhdpi (2x), so roughly
        // 720x1280 px. A zero width or height would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels rather than a blank bitmap.
        root.draw(new Canvas(picture));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE hides its whole subtree. Buttons and
     * edit fields are TextViews, so their text is printed too.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Falls back to the hint only when the text is empty; the hint may be null.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println(shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
