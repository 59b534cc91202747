/*
 * Caches the Google advertising ID, the limit-ad-tracking flag, the app set ID and scope, and a
 * generated ctid in one private SharedPreferences file, each refreshable value with its own
 * timestamp that marks it stale after 24 hours. An ad ID fetch runs on a new worker thread that
 * the caller joins, so getGoogleAdId returns a fresh value synchronously. An app set refresh is
 * fire-and-forget: the call that starts it gets null, and later calls see whatever the success
 * listener stored. Both runnables read and write the outer sharedPreferences and contextRef
 * fields.
 */
package pelvarix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

public class AdIdRepository extends AdIdStore {

    /**
     * The context is held weakly, and the preferences are opened right away while it is still
     * live; the runnables later return early if it has been collected.
     */
    public AdIdRepository(Context context) {
        contextRef = new WeakReference<>(context);
        sharedPreferences = contextRef.get().getSharedPreferences("_vpon_advertisingId", Context.MODE_PRIVATE);
    }

    /**
     * Blocks the calling thread until UpdateAdIdRunnable finishes on a fresh thread. That thread
     * has no looper, so the runnable's main-thread check passes. The result is null if the context
     * is gone, the Play services lookup fails, or the wait is interrupted.
     */
    @Override
    public String fetchGoogleAdId() {
        VponLog.d("AdIdRepository", "updateGoogleAdId invoked!!");
        String adId = null;
        UpdateAdIdRunnable updateAdIdRunnable = new UpdateAdIdRunnable();
        Thread updateAdIdThread = new Thread(updateAdIdRunnable);
        updateAdIdThread.start();
        try {
            updateAdIdThread.join();
            adId = updateAdIdRunnable.getAdId();
        } catch (InterruptedException e) {
            // The interrupt status is restored so code further up can still see it, and adId stays
            // null.
            Thread.currentThread().interrupt();
        }
        return adId;
    }

    /**
     * A missing timestamp defaults to 0, which is always expired. The window is 24 × 60 × 60 ×
     * 1000 = 86,400,000 ms; a check made 10 hours ago gives 36,000,000, which is below the window,
     * so the value is not expired.
     */
    @Override
    public boolean isAdIdExpired() {
        boolean isExpired = true;

        if (sharedPreferences != null) {
            long lastTimeMark = sharedPreferences.getLong("_vpon_last_check_time", 0);
            VponLog.d("AdIdRepository", "getAdidThread.lastTimeMark : " + lastTimeMark);

            // The cached ad id is rechecked after 24 hours
            if ((System.currentTimeMillis() - lastTimeMark) < 86400000L)
                isExpired = false;
        }

        return isExpired;
    }

    /**
     * Serves the cached ID only when a scope is stored and the timestamp is fresh. Otherwise it
     * starts an asynchronous refresh and returns null for this call.
     */
    @Override
    public String getAppSetId() {
        String appSetId = null;
        if (hasAppScope() && !isAppSetIdExpired()) {
            appSetId = getAppSetIdFromSp();
            VponLog.d("AdIdRepository", "app set id : " + (appSetId == null ? "null" : appSetId));
        } else {
            updateAppScopeAndSetId();
        }
        return appSetId;
    }

    @Override
    public String getAppScope() {
        String appScope = getAppScopeFromSp();
        VponLog.d("AdIdRepository", "app scope : " + (appScope == null ? "null" : appScope));
        return appScope;
    }

    /**
     * Uses the same 24-hour window as the ad ID, but reads a separate timestamp that only the app
     * set success listener writes.
     */
    @Override
    public boolean isAppSetIdExpired() {
        boolean isExpired = true;

        if (sharedPreferences != null) {
            long lastTimeMark = sharedPreferences.getLong("_vpon_app_set_id_last_check_time", 0);
            VponLog.d("AdIdRepository", "getAdidThread.lastTimeMark : " + lastTimeMark);

            // The cached app set id is rechecked after 24 hours
            if ((System.currentTimeMillis() - lastTimeMark) < 86400000L)
                isExpired = false;
        }

        return isExpired;
    }

    /**
     * An empty stored string counts the same as a missing key.
     */
    @Override
    public boolean hasAdId() {
        if (sharedPreferences != null) {
            if (!"".equals(sharedPreferences.getString("_vpon_advertisingId", ""))) {
                VponLog.d("AdIdRepository", "Ad Id Available");
                return true;
            } else {
                VponLog.d("AdIdRepository", "Ad Id not Available");
                return false;
            }
        } else {
            VponLog.d("AdIdRepository", "Ad Id not Available");
            return false;
        }
    }

    /**
     * The ctid is generated once, in the form "v1_" + random UUID + "." + current millis, and then
     * reused. apply() updates the in-memory preferences at once, so the next call returns the same
     * value even before the disk write finishes.
     */
    @Override
    public String getCtid() {
        String ctid = sharedPreferences.getString("_vpon_ctid", null);
        if (ctid == null) {
            ctid = "v1_" + UUID.randomUUID() + "." + System.currentTimeMillis();
            sharedPreferences.edit().putString("_vpon_ctid", ctid).apply();
        }
        return ctid;
    }

    /**
     * getGoogleAdId may block on a fetch. The limit flag is read afterwards, so it reflects any
     * value that fetch just stored.
     */
    @Override
    public AdInfo getAdInfo() {
        return new AdInfo(getGoogleAdId(), isLimitAdTracking());
    }

    @Override
    public boolean hasAppSetId() {
        if (sharedPreferences != null) {
            if (!"".equals(sharedPreferences.getString("_vpon_app_set_id", ""))) {
                VponLog.d("AdIdRepository", "App set id Available");
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean hasAppScope() {
        if (sharedPreferences != null) {
            if (!"".equals(sharedPreferences.getString("_vpon_app_scope", ""))) {
                VponLog.d("AdIdRepository", "App scope Available");
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns immediately; the stored values change only later, when the success listener runs.
     */
    @Override
    public void updateAppScopeAndSetId() {
        VponLog.d("AdIdRepository", "updateAppScopeAndSetId invoked!!");
        new Thread(new UpdateAppScopeAndSetIdRunnable()).start();
    }

    /**
     * Never returns null: a failed fetch or a missing cache yields "".
     */
    public String getGoogleAdId() {
        String adId = "";
        if (hasAdId() && !isAdIdExpired()) {
            adId = getAdIdFromSp();
        } else {
            adId = fetchGoogleAdId();
        }
        VponLog.d("AdIdRepository", "google ad id : " + (adId == null ? "" : adId));
        if (adId == null) {
            adId = "";
        }

        return adId;
    }

    public final String getAdIdFromSp() {
        VponLog.d("AdIdRepository", "getAdIdFromSP invoked!!");
        // Returns "" for a missing key but null when the preferences are absent.
        return sharedPreferences == null ? null : sharedPreferences.getString("_vpon_advertisingId", "");
    }

    public final String getAppScopeFromSp() {
        VponLog.d("AdIdRepository", "getAppScopeFromSP invoked!!");
        return sharedPreferences != null ? sharedPreferences.getString("_vpon_app_scope", null) : null;
    }

    public final String getAppSetIdFromSp() {
        VponLog.d("AdIdRepository", "getAppSetIdFromSP invoked!!");
        return sharedPreferences != null ? sharedPreferences.getString("_vpon_app_set_id", null) : null;
    }

    public final boolean isLimitAdTracking() {
        // With nothing stored, tracking is reported as limited.
        return sharedPreferences != null ? sharedPreferences.getBoolean("_vpon_limit_ad_tracking", true) : true;
    }

    /**
     * Fetches the advertising ID on its own thread and stores the ID, limit flag and check time
     * together.
     */
    public class UpdateAdIdRunnable implements Runnable {

        public volatile String adId;

        @Override
        public void run() {
            VponLog.d("UpdateAdIdRunnable", "updateAdIdThread invoked!!");
            VponLog.d("UpdateAdIdRunnable", "getAdidThread.sp is null ? " + (sharedPreferences == null));
            VponLog.d("UpdateAdIdRunnable", "getAdidThread:enter update AdInfo process...");
            if (contextRef == null || contextRef.get() == null) {
                return;
            }

            // The Play services lookup blocks, so it is skipped on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return;
            }

            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(contextRef.get());
                adId = adInfo.getId();
                VponLog.d("UpdateAdIdRunnable", ">>>> getAdidThread.adid : " + adId);

                boolean isLimitTracking = adInfo.isLimitAdTrackingEnabled();
                VponLog.d("UpdateAdIdRunnable", ">>>> getAdidThread.isLimitTracking ? " + isLimitTracking);

                // The three values are written in one edit, so the timestamp advances only when an
                // ID is stored; a null ID leaves the cache stale and the next call fetches again.
                if (sharedPreferences != null && adId != null) {
                    sharedPreferences.edit()
                            .putString("_vpon_advertisingId", adId)
                            .putBoolean("_vpon_limit_ad_tracking", isLimitTracking)
                            .putLong("_vpon_last_check_time", System.currentTimeMillis())
                            .apply();
                    VponLog.d("UpdateAdIdRunnable", "UpdateAdIdRunnable done");
                } else {
                    VponLog.d("UpdateAdIdRunnable", "UpdateAdIdRunnable fail");
                    VponLog.d("UpdateAdIdRunnable", "SP == null :" + String.valueOf(sharedPreferences == null) + " adId ==" + String.valueOf(adId == null));
                }
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IllegalStateException e) {
                // Any of these failures leaves adId null and the cache untouched.
                VponLog.e("UpdateAdIdRunnable", e.toString());
            }
        }

        public String getAdId() {
            return adId;
        }
    }

    /**
     * run() only registers a success listener; the result arrives after run() has returned, so the
     * fields are filled later or never.
     */
    public class UpdateAppScopeAndSetIdRunnable implements Runnable {

        public volatile String appSetId;

        public volatile String appScope;

        @Override
        public void run() {
            VponLog.d("UpdateAppScopeAndSetIdRunnable", "UpdateAppScopeAndSetIdRunnable invoked!!");
            VponLog.d("UpdateAppScopeAndSetIdRunnable", "getAppSetIdThread.sp is null ? " + (sharedPreferences == null));
            VponLog.d("UpdateAppScopeAndSetIdRunnable", "getAppSetIdThread:enter update id process...");
            if (contextRef == null || contextRef.get() == null) {
                return;
            }

            if (Looper.myLooper() == Looper.getMainLooper()) {
                return;
            }

            try {
                if (contextRef.get() != null) {
                    AppSet.getClient(contextRef.get())
                            .getAppSetIdInfo()
                            .addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                                @Override
                                public void onSuccess(AppSetIdInfo appSetIdInfo) {
                                    // The integer scope is stored as its decimal text.
                                    appScope = String.valueOf(appSetIdInfo.getScope());
                                    appSetId = String.valueOf(appSetIdInfo.getId());
                                    if (sharedPreferences != null && appScope != null && appSetId != null) {
                                        // Scope, ID and timestamp are written together so the
                                        // freshness check always matches the stored pair.
                                        sharedPreferences.edit()
                                                .putString("_vpon_app_scope", appScope)
                                                .putString("_vpon_app_set_id", appSetId)
                                                .putLong("_vpon_app_set_id_last_check_time", System.currentTimeMillis())
                                                .apply();
                                        VponLog.d("UpdateAppScopeAndSetIdRunnable", "UpdateAppScopeAndSetIdRunnable done");
                                    } else {
                                        VponLog.d("UpdateAppScopeAndSetIdRunnable", "UpdateAppScopeAndSetIdRunnable fail");
                                        VponLog.d("UpdateAppScopeAndSetIdRunnable", "SP == null :" + String.valueOf(sharedPreferences == null) + " appSetId ==" + String.valueOf(appSetId == null));
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }
}
