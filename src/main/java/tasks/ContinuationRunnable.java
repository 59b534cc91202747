/*
 * Applies a continuation to a finished task's result and routes every outcome to the forwarder.
 */
package tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;

final class ContinuationRunnable implements Runnable {
    final ContinuationForwarder forwarder;
    final Task task;

    ContinuationRunnable(ContinuationForwarder forwarder, Task task) {
        this.forwarder = forwarder;
        this.task = task;
    }

    @Override
    public final void run() {
        Task nextTask;
        try {
            // An exception from getResult or then decides the downstream outcome. A
            // RuntimeExecutionException is unwrapped to its cause when that cause is an Exception.
            // A CancellationException cancels the downstream task, and any other Exception fails
            // it.
            nextTask = ContinuationForwarder.getContinuation(this.forwarder).then(this.task.getResult());
        } catch (RuntimeExecutionException e) {
            if (e.getCause() instanceof Exception) {
                this.forwarder.onFailure((Exception)e.getCause());
            } else {
                this.forwarder.onFailure(e);
            }
            return;
        } catch (CancellationException e) {
            this.forwarder.onCanceled();
            return;
        } catch (Exception e) {
            this.forwarder.onFailure(e);
            return;
        }

        // A null task from the continuation fails the downstream task with a NullPointerException
        // instead of leaving it pending.
        if (nextTask == null) {
            this.forwarder.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }

        nextTask.addOnSuccessListener(TaskExecutors.DEFAULT, this.forwarder);
        nextTask.addOnFailureListener(TaskExecutors.DEFAULT, this.forwarder);
        nextTask.addOnCanceledListener(TaskExecutors.DEFAULT, this.forwarder);
    }
}
