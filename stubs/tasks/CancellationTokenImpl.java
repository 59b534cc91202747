// Stand-in for play-services-tasks' package-private cancellation token: backed by the library's CancellationTokenSource.
package tasks;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnTokenCanceledListener;

class CancellationTokenImpl extends CancellationToken {
    private final com.google.android.gms.tasks.CancellationTokenSource source = new com.google.android.gms.tasks.CancellationTokenSource();

    void cancel() {
        source.cancel();
    }

    @Override
    public boolean isCancellationRequested() {
        return source.getToken().isCancellationRequested();
    }

    @Override
    public CancellationToken onCanceledRequested(OnTokenCanceledListener listener) {
        source.getToken().onCanceledRequested(listener);
        return this;
    }
}
