// Stand-in for the pelvarix ad SDK's Open Measurement controller base.
package pelvarix;

import android.content.Context;

import t8.AdSession;
import t8.a_2;

public abstract class OmAdController {
    public AdSession adSession;
    public a_2 adSessionHandle;
    public boolean sessionStarted;
    public boolean standalone;
    public boolean sessionPending;

    public OmAdController(Context context, boolean standalone) {
        this.standalone = standalone;
    }

    public abstract void doAdEventLoaded();

    public abstract void startSession();
}
