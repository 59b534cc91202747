/*
 * Hands a finished task to one OnCompleteListener on the given executor whatever its outcome,
 * unlike the success, failure and cancel dispatchers, which filter by state. The listener is
 * checked under the lock here and again in CompleteNotifier.
 */
package tasks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class CompleteDispatcher<TResult> implements Dispatcher<TResult> {
    private final Executor executor;
    private final Object lock = new Object();

    @Nullable
    @GuardedBy("lock")
    private OnCompleteListener<TResult> listener;

    public CompleteDispatcher(Executor executor, OnCompleteListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void dispatch(Task<TResult> task) {
        synchronized (this.lock) {
            if (this.listener == null) {
                return;
            }
        }

        // The lock is released before execute, so the listener runs under the lock on the
        // executor's thread, not the caller's.
        this.executor.execute(new CompleteNotifier(this, task));
    }

    static OnCompleteListener getListener(CompleteDispatcher dispatcher) {
        return dispatcher.listener;
    }

    static Object getLock(CompleteDispatcher dispatcher) {
        return dispatcher.lock;
    }
}
