/*
 * One action run against a finished task; each implementation filters by the task's state.
 */
package tasks;

import com.google.android.gms.tasks.Task;

interface Dispatcher<TResult> {
    void dispatch(Task<TResult> task);
}
