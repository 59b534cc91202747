package app.rpc;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

/**
 * This stateless singleton unwraps a successful Bundle. Any failure becomes
 * IOException("SERVICE_NOT_AVAILABLE"), with the task's exception as the cause.
 */
public final class BundleResultParser implements Continuation<Bundle, Bundle> {
    public static final BundleResultParser INSTANCE = new BundleResultParser();

    private BundleResultParser() {
    }

    @Override
    public final Bundle then(Task<Bundle> task) throws IOException {
        if (task.isSuccessful()) {
            return (Bundle) task.getResult();
        }
        // Level 3 is Log.DEBUG, so the message is only built when debug logging is on for "Rpc".
        // The 22 is the length of "Error making request: ".
        if (Log.isLoggable("Rpc", 3)) {
            String error = String.valueOf(task.getException());
            Log.d("Rpc", new StringBuilder(error.length() + 22).append("Error making request: ").append(error).toString());
        }
        throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
    }
}
