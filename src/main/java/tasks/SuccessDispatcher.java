/*
 * Passes a successful task's result to one OnSuccessListener on the given executor and ignores
 * failed or canceled tasks.
 */
package tasks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class SuccessDispatcher<TResult> implements Dispatcher<TResult> {
    private final Executor executor;
    private final Object lock = new Object();

    @Nullable
    @GuardedBy("lock")
    private OnSuccessListener<? super TResult> listener;

    public SuccessDispatcher(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void dispatch(Task<TResult> task) {
        if (task.isSuccessful()) {
            synchronized (this.lock) {
                // A null listener skips scheduling. SuccessNotifier reads the listener again and
                // repeats this check under the same lock.
                if (this.listener == null) {
                    return;
                }
            }

            this.executor.execute(new SuccessNotifier(this, task));
        }

    }

    /**
     * These static accessors give SuccessNotifier the private listener and lock.
     */
    static OnSuccessListener getListener(SuccessDispatcher dispatcher) {
        return dispatcher.listener;
    }

    static Object getLock(SuccessDispatcher dispatcher) {
        return dispatcher.lock;
    }
}
