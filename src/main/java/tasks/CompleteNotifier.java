/*
 * Executor task that passes its task to the dispatcher's complete listener, making the null check
 * and the call while holding the dispatcher's lock.
 */
package tasks;

import com.google.android.gms.tasks.Task;

final class CompleteNotifier implements Runnable {
    final CompleteDispatcher dispatcher;
    final Task task;

    CompleteNotifier(CompleteDispatcher dispatcher, Task task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized(CompleteDispatcher.getLock(this.dispatcher)) {
            if (CompleteDispatcher.getListener(this.dispatcher) != null) {
                CompleteDispatcher.getListener(this.dispatcher).onComplete(this.task);
            }

        }
    }
}
