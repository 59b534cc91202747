// Stand-in for play-services-tasks' package-private task implementation: a Task backed by the library's TaskCompletionSource.
package tasks;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Only the listener and getter methods shown are overridden, so calls such as
 * addOnCompleteListener or continueWith reach Task's own bodies, which throw
 * UnsupportedOperationException, unlike the library's task implementation, which supports them.
 */
class CompletableTask<TResult> extends Task<TResult> {
    private final com.google.android.gms.tasks.CancellationTokenSource cancel = new com.google.android.gms.tasks.CancellationTokenSource();
    private final com.google.android.gms.tasks.TaskCompletionSource<TResult> source = new com.google.android.gms.tasks.TaskCompletionSource<>(cancel.getToken());
    private final Task<TResult> task = source.getTask();

    void setResult(TResult result) {
        source.setResult(result);
    }

    void setException(Exception e) {
        source.setException(e);
    }

    boolean trySetResult(TResult result) {
        return source.trySetResult(result);
    }

    boolean trySetException(Exception e) {
        return source.trySetException(e);
    }

    void setCanceled() {
        cancel.cancel();
    }

    @Override
    public Task<TResult> addOnFailureListener(OnFailureListener l) {
        task.addOnFailureListener(l);
        return this;
    }

    @Override
    public Task<TResult> addOnFailureListener(Activity a, OnFailureListener l) {
        task.addOnFailureListener(a, l);
        return this;
    }

    @Override
    public Task<TResult> addOnFailureListener(Executor e, OnFailureListener l) {
        task.addOnFailureListener(e, l);
        return this;
    }

    @Override
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> l) {
        task.addOnSuccessListener(l);
        return this;
    }

    @Override
    public Task<TResult> addOnSuccessListener(Activity a, OnSuccessListener<? super TResult> l) {
        task.addOnSuccessListener(a, l);
        return this;
    }

    @Override
    public Task<TResult> addOnSuccessListener(Executor e, OnSuccessListener<? super TResult> l) {
        task.addOnSuccessListener(e, l);
        return this;
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public TResult getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TResult getResult(Class<X> type) throws X {
        return task.getResult(type);
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }
}
