// Stand-in for the pelvarix ad SDK's ad-id store base that AdIdRepository fills in.
package pelvarix;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

public abstract class AdIdStore {
    protected WeakReference<Context> contextRef;
    protected SharedPreferences sharedPreferences;

    public abstract String fetchGoogleAdId();

    public abstract boolean isAdIdExpired();

    public abstract String getAppSetId();

    public abstract String getAppScope();

    public abstract boolean isAppSetIdExpired();

    public abstract boolean hasAdId();

    public abstract String getCtid();

    public abstract AdInfo getAdInfo();

    public abstract boolean hasAppSetId();

    public abstract boolean hasAppScope();

    public abstract void updateAppScopeAndSetId();
}
