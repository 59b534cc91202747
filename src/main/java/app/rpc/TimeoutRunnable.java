/*
 * Fails the pending Bundle task with an IOException "TIMEOUT" when run.
 */
package app.rpc;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

public final class TimeoutRunnable implements Runnable {
    public final TaskCompletionSource<Bundle> callback;

    public TimeoutRunnable(TaskCompletionSource<Bundle> callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // trySetException returns false if the task has already finished, so an earlier result is
        // kept and nothing is logged.
        if (this.callback.trySetException(new IOException("TIMEOUT"))) {
            Log.w("Rpc", "No response");
        }
    }
}
