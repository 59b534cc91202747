/*
 * Caller side of IDeviceOrientationListener, returned by DeviceOrientationListenerStub.asInterface
 * when the binder has no local implementation; it adds nothing to zza.
 */
package location;

import android.os.IBinder;

import com.google.android.gms.internal.location.zza;

final class DeviceOrientationListenerProxy extends zza implements IDeviceOrientationListener {
    DeviceOrientationListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.IDeviceOrientationListener");
    }
}
