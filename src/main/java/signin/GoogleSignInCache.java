/*
 * Reads the cached default sign-in account from the app's private "com.google.android.gms.signin"
 * preferences. getInstance creates one shared cache, bound to the application context, under
 * sInstanceLock. getDefaultAccount looks up the default account id, then reads the account's JSON
 * under a key built by makeKey. Every preference read happens under the instance lock.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class GoogleSignInCache {
    /**
     * Single shared instance, created lazily by getInstance; later calls return it whatever
     * context they pass.
     */
    @GuardedBy("sInstanceLock")
    private static GoogleSignInCache sInstance;
    private static final Lock sInstanceLock;
    private final Lock lock;
    @GuardedBy("lock")
    private final SharedPreferences prefs;

    static {
        sInstanceLock = new ReentrantLock();
    }

    GoogleSignInCache(Context context) {
        this.lock = new ReentrantLock();
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        // Holding the lock across the null check and the creation keeps two threads from each
        // building an instance.
        sInstanceLock.lock();
        try {
            if (sInstance == null) {
                // The application context is kept, so the cache holds no caller's activity.
                sInstance = new GoogleSignInCache(context.getApplicationContext());
            }
            return sInstance;
        } finally {
            sInstanceLock.unlock();
        }
    }

    private static final String makeKey(String prefix, String suffix) {
        // Joins the two parts with a colon: ("googleSignInAccount", "42") gives
        // "googleSignInAccount:42". A null suffix becomes "null", and the capacity is only a
        // sizing hint.
        return new StringBuilder((prefix.length() + 1) + String.valueOf(suffix).length()).append(prefix).append(":").append(suffix).toString();
    }

    public GoogleSignInAccount getDefaultAccount() {
        String accountId = getStoredValue("defaultGoogleSignInAccount");
        // A missing or empty id means there is no default account, so null is returned without the
        // second lookup.
        if (TextUtils.isEmpty(accountId)) {
            return null;
        }
        String accountJson = getStoredValue(makeKey("googleSignInAccount", accountId));
        // The result is null when the id has no stored JSON, or when GoogleSignInAccount.A throws
        // JSONException for it.
        if (accountJson != null) {
            try {
                return GoogleSignInAccount.A(accountJson);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    protected final String getStoredValue(String key) {
        // Preference reads go through this lock, matching @GuardedBy on prefs.
        this.lock.lock();
        try {
            return this.prefs.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }
}
