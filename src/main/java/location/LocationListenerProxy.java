package location;

import android.os.IBinder;

/**
 * Wrapper used when the binder is not local. It is bound to the location listener descriptor.
 */
final class LocationListenerProxy extends t3.a_2 implements ILocationListener {
    LocationListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.ILocationListener");
    }
}
