/*
 * Links a finished source task to a downstream CompletableTask through a SuccessContinuation.
 * dispatch runs ContinuationRunnable on the executor, which calls the continuation and subscribes
 * this object to the task it returns. onSuccess, onFailure and onCanceled then copy that task's
 * outcome into the downstream task. Failures and cancellations from the source task or from the
 * continuation itself reach the downstream task through the same onFailure and onCanceled.
 */
package tasks;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class ContinuationForwarder<TResult, TContinuationResult> implements OnSuccessListener<TContinuationResult>, OnFailureListener, OnCanceledListener, Dispatcher {
    private final Executor executor;
    private final SuccessContinuation<TResult, TContinuationResult> continuation;
    private final CompletableTask<TContinuationResult> task;

    public ContinuationForwarder(Executor executor, SuccessContinuation<TResult, TContinuationResult> continuation, CompletableTask<TContinuationResult> task) {
        this.executor = executor;
        this.continuation = continuation;
        this.task = task;
    }

    @Override
    public final void dispatch(Task task) {
        this.executor.execute(new ContinuationRunnable(this, task));
    }

    @Override
    public final void onSuccess(TContinuationResult result) {
        this.task.setResult(result);
    }

    @Override
    public final void onFailure(Exception e) {
        this.task.setException(e);
    }

    @Override
    public final void onCanceled() {
        this.task.setCanceled();
    }

    static SuccessContinuation getContinuation(ContinuationForwarder continuationForwarder) {
        return continuationForwarder.continuation;
    }
}
