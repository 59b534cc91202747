/*
 * Owns one cancellation token: cancel forwards to it, and getToken returns that same token on
 * every call.
 */
package tasks;

import com.google.android.gms.tasks.CancellationToken;

public class CancellationTokenSource {
    private final CancellationTokenImpl token = new CancellationTokenImpl();

    public CancellationTokenSource() {
    }

    public void cancel() {
        this.token.cancel();
    }

    public CancellationToken getToken() {
        return this.token;
    }
}
