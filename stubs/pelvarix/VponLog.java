// Stand-in for the pelvarix ad SDK's logger.
package pelvarix;

import android.util.Log;

public final class VponLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
