package location;

import android.os.IBinder;

/**
 * Wrapper used when the binder is not local. It is bound to the location callback descriptor.
 */
final class LocationCallbackProxy extends t3.a_2 implements ILocationCallback {
    LocationCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.ILocationCallback");
    }
}
