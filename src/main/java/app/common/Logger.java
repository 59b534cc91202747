/*
 * Thin wrapper over android.util.Log: info, error and warn write the message prefixed with the tag
 * and a dot, while debug, verbose, trace and verboseWithCause discard everything.
 */
package app.common;

import android.content.Context;
import android.util.Log;

public class Logger {
    public static void info(String tag, String message) {
        // With tag "Home" and message "onPause invoked!!" the logged text is "Home.onPause
        // invoked!!".
        Log.i(tag, tag + "." + message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, tag + "." + message);
    }

    public static void errorWithCause(String tag, String message, Throwable tr) {
        Log.e(tag, tag + "." + message, tr);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, tag + "." + message);
    }

    public static void warnWithCause(String tag, String message, Throwable tr) {
        // Unlike the other writers, this one logs the message without the tag prefix.
        Log.w(tag, message, tr);
    }

    public static void debug(String tag, String message) {
        // Intentionally empty.
    }

    public static void log(String tag, String message) {
        // Forwards to debug, so this output is discarded too.
        debug(tag, message);
    }

    public static void verbose(String tag, String message) {
        // Intentionally empty.
    }

    public static void trace(Context context, String tag, String message) {
        // Intentionally empty.
    }

    public static void verboseWithCause(String tag, String message, Throwable tr) {
        // Intentionally empty.
    }
}
