/*
 * Producer side of a CompletableTask: consumers receive getTask, and the task is completed with
 * setResult or setException. The try forms return the CompletableTask's boolean.
 */
package tasks;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

public class TaskCompletionSource<TResult> {
    private final CompletableTask<TResult> task;

    public TaskCompletionSource(CancellationToken cancellationToken) {
        this.task = new CompletableTask();
        // With a token, a cancellation request marks this source's task canceled through
        // CancelCallback.
        cancellationToken.onCanceledRequested(new CancelCallback(this));
    }

    public TaskCompletionSource() {
        this.task = new CompletableTask();
    }

    public Task<TResult> getTask() {
        return this.task;
    }

    public void setResult(TResult result) {
        this.task.setResult(result);
    }

    public void setException(Exception e) {
        this.task.setException(e);
    }

    public boolean trySetResult(TResult result) {
        return this.task.trySetResult(result);
    }

    public boolean trySetException(Exception e) {
        return this.task.trySetException(e);
    }

    /**
     * Static accessor that CancelCallback uses to reach the private task.
     */
    static CompletableTask taskOf(TaskCompletionSource source) {
        return source.task;
    }
}
