package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import app.common.VolleyManager;
import stubserver.StubServer;

/** Starts the stand-in servers once, points the app at them, and waits on the main looper for answers. */
public final class LocalServers {
    private static StubServer server;

    public static synchronized StubServer start() throws Exception {
        if (server == null) {
            server = StubServer.start();
        }
        VolleyManager.useLocalServers("http://127.0.0.1:" + server.httpPort(), "https://127.0.0.1:" + server.httpsPort());
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
