package tasks;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;

final class FailureNotifier implements Runnable {
    final FailureDispatcher dispatcher;
    final Task task;

    FailureNotifier(FailureDispatcher dispatcher, Task task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    /**
     * Re-checks the listener under the dispatcher lock, then passes it the task's exception after
     * the checkNotNull call.
     */
    @Override
    public final void run() {
        synchronized(FailureDispatcher.getLock(this.dispatcher)) {
            if (FailureDispatcher.getListener(this.dispatcher) != null) {
                FailureDispatcher.getListener(this.dispatcher).onFailure(Preconditions.checkNotNull(this.task.getException()));
            }

        }
    }
}
