/*
 * Unwraps the Bundle of a finished Task and turns any failure into an IOException with message
 * "SERVICE_NOT_AVAILABLE" that keeps the task's exception as its cause. It holds no state, so
 * callers share the one INSTANCE.
 */
package app.rpc;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

public final class BundleResultParser implements Continuation<Bundle, Bundle> {
    public static final BundleResultParser INSTANCE = new BundleResultParser();

    private BundleResultParser() {
    }

    @Override
    public final Bundle then(Task<Bundle> task) throws IOException {
        if (task.isSuccessful()) {
            return task.getResult();
        }
        // The message is only built when debug logging is on for "Rpc".
        if (Log.isLoggable("Rpc", Log.DEBUG)) {
            String error = String.valueOf(task.getException());
            Log.d("Rpc", "Error making request: " + error);
        }
        // A cancelled task also ends here, with no exception as the cause.
        throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
    }
}
