/*
 * Holds dispatchers in FIFO order and, when drained, runs each one once against a task.
 */
package tasks;

import com.google.android.gms.tasks.Task;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

final class DispatcherQueue<TResult> {
    private final Object lock = new Object();

    @GuardedBy("lock")
    private Queue<Dispatcher<TResult>> queue;

    @GuardedBy("lock")
    private boolean running;

    public DispatcherQueue() {
    }

    /**
     * The queue is created on the first enqueue, so a drain before any enqueue returns at once.
     */
    public final void enqueue(Dispatcher<TResult> dispatcher) {
        synchronized (this.lock) {
            if (this.queue == null) {
                this.queue = new ArrayDeque();
            }

            this.queue.add(dispatcher);
        }
    }

    public final void drain(Task<TResult> task) {
        // Only one caller drains the queue at a time
        synchronized (this.lock) {
            // While a drain runs, other callers return at once; the running loop still polls what
            // they added. running is cleared under the lock only after an empty poll, so an
            // enqueue followed by a drain never strands an item.
            if (this.queue != null && !this.running) {
                this.running = true;
            } else {
                return;
            }
        }

        while(true) {
            Dispatcher dispatcher;
            synchronized (this.lock) {
                dispatcher = this.queue.poll();
                if (dispatcher == null) {
                    this.running = false;
                    return;
                }
            }

            // This runs outside the lock, so a dispatcher can enqueue more without blocking.
            dispatcher.dispatch(task);
        }
    }

}
