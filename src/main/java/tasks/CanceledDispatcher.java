/*
 * Forwards a task's cancellation to one OnCanceledListener on the given executor and ignores tasks
 * that are not canceled. The listener is checked under the lock here and checked again by
 * CanceledNotifier when it runs.
 */
package tasks;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class CanceledDispatcher<TResult> implements Dispatcher<TResult> {
    private final Executor executor;
    private final Object lock = new Object();

    @Nullable
    @GuardedBy("lock")
    private OnCanceledListener listener;

    public CanceledDispatcher(Executor executor, OnCanceledListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void dispatch(Task<TResult> task) {
        if (task.isCanceled()) {
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }

            this.executor.execute(new CanceledNotifier(this));
        }

    }

    /**
     * These static accessors let CanceledNotifier reach the private listener and lock.
     */
    static OnCanceledListener getListener(CanceledDispatcher dispatcher) {
        return dispatcher.listener;
    }

    static Object getLock(CanceledDispatcher dispatcher) {
        return dispatcher.lock;
    }
}
