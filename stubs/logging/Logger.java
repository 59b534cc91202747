// Stand-in for the TWM ad SDK's view logger.
package logging;

import android.util.Log;

public final class Logger {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
