/*
 * Registered on a token by TaskCompletionSource; when cancellation is requested it marks that
 * source's task canceled.
 */
package tasks;

import com.google.android.gms.tasks.OnTokenCanceledListener;

final class CancelCallback implements OnTokenCanceledListener {
    final TaskCompletionSource source;

    CancelCallback(TaskCompletionSource source) {
        this.source = source;
    }

    @Override
    public final void onCanceled() {
        TaskCompletionSource.taskOf(this.source).setCanceled();
    }
}
