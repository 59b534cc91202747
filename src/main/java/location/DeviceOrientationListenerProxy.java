package location;

import android.os.IBinder;

/**
 * Wrapper used when the binder is not local. It is bound to the orientation listener descriptor.
 */
final class DeviceOrientationListenerProxy extends t3.a_2 implements IDeviceOrientationListener {
    DeviceOrientationListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.IDeviceOrientationListener");
    }
}
