package location;

import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import t3.v_2;

public abstract class LocationListenerStub extends t3.o_2 implements ILocationListener {
    /**
     * Returns the local listener when the binder is in-process. Otherwise it wraps the binder in a
     * proxy.
     */
    public static ILocationListener asInterface(IBinder iBinder) {
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
        if (queryLocalInterface instanceof ILocationListener) {
            return (ILocationListener) queryLocalInterface;
        }
        return new LocationListenerProxy(iBinder);
    }

    @Override
    protected final boolean B(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Only transaction code 1, which carries a Location, is handled. Other codes return false.
        if (i != 1) {
            return false;
        }
        onLocationChanged(v_2.b(parcel, Location.CREATOR));
        return true;
    }
}
