/*
 * Executor task that calls the dispatcher's canceled listener, holding the dispatcher's lock for
 * both the null check and the call.
 */
package tasks;

final class CanceledNotifier implements Runnable {
    final CanceledDispatcher dispatcher;

    CanceledNotifier(CanceledDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        synchronized(CanceledDispatcher.getLock(this.dispatcher)) {
            if (CanceledDispatcher.getListener(this.dispatcher) != null) {
                CanceledDispatcher.getListener(this.dispatcher).onCanceled();
            }

        }
    }
}
