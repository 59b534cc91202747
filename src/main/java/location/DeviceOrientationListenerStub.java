package location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class DeviceOrientationListenerStub extends t3.o_2 implements IDeviceOrientationListener {

    /**
     * Returns the local object directly when the binder belongs to this process. Otherwise it
     * wraps the binder in a proxy. The descriptor must match the one used by the proxy.
     */
    public static IDeviceOrientationListener asInterface(IBinder iBinder) {
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.IDeviceOrientationListener");
        if (queryLocalInterface instanceof IDeviceOrientationListener) {
            return (IDeviceOrientationListener) queryLocalInterface;
        }
        return new DeviceOrientationListenerProxy(iBinder);
    }

    @Override
    protected final boolean B(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        throw null;
    }
}
