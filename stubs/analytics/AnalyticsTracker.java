// Stand-in for the screen and event tracker: logs each hit with the current screen name, no server.
package analytics;

import android.util.Log;

import java.util.Map;

public class AnalyticsTracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("AnalyticsTracker", screenName + " " + hit);
    }
}
