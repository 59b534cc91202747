/*
 * Forwards a failed task's exception to one OnFailureListener on the given executor.
 * FailureNotifier checks the listener again under the same lock when it runs.
 */
package tasks;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class FailureDispatcher<TResult> implements Dispatcher<TResult> {
    private final Executor executor;
    private final Object lock = new Object();

    @Nullable
    @GuardedBy("lock")
    private OnFailureListener listener;

    public FailureDispatcher(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void dispatch(Task<TResult> task) {
        // A task that is neither successful nor canceled is treated as failed; successful and
        // canceled tasks are skipped.
        if (task.isSuccessful() || task.isCanceled()) {
            return;
        }

        synchronized (this.lock) {
            if (this.listener == null) {
                return;
            }
        }

        this.executor.execute(new FailureNotifier(this, task));
    }

    /**
     * These static accessors give FailureNotifier the private listener and lock.
     */
    static OnFailureListener getListener(FailureDispatcher dispatcher) {
        return dispatcher.listener;
    }

    static Object getLock(FailureDispatcher dispatcher) {
        return dispatcher.lock;
    }
}
