/*
 * Receiving side of IDeviceOrientationListener, built with the same descriptor string that
 * DeviceOrientationListenerProxy uses. asInterface gives back the local object when the binder
 * lives in this process and wraps the binder in the proxy otherwise.
 */
package location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzb;

public class DeviceOrientationListenerStub extends zzb implements IDeviceOrientationListener {
    public DeviceOrientationListenerStub() {
        super("com.google.android.gms.location.IDeviceOrientationListener");
    }


    /**
     * The descriptor passed to queryLocalInterface must match the constructor's, or a local
     * listener would be wrapped in a proxy.
     */
    public static IDeviceOrientationListener asInterface(IBinder iBinder) {
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.IDeviceOrientationListener");
        if (queryLocalInterface instanceof IDeviceOrientationListener) {
            return (IDeviceOrientationListener) queryLocalInterface;
        }
        return new DeviceOrientationListenerProxy(iBinder);
    }

    @Override
    protected final boolean zza(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        throw null;
    }
}
