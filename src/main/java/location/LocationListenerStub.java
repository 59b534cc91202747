/*
 * Receiving side of ILocationListener: a subclass supplies onLocationChanged, and zza calls it for
 * each incoming code 1 transaction. asInterface returns an in-process listener directly and wraps
 * other binders in LocationListenerProxy.
 */
package location;

import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zzb;
import com.google.android.gms.internal.location.zzc;

public abstract class LocationListenerStub extends zzb implements ILocationListener {
    public LocationListenerStub() {
        super("com.google.android.gms.location.ILocationListener");
    }

    public static ILocationListener asInterface(IBinder iBinder) {
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
        if (queryLocalInterface instanceof ILocationListener) {
            return (ILocationListener) queryLocalInterface;
        }
        return new LocationListenerProxy(iBinder);
    }

    @Override
    protected final boolean zza(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // Any other code returns false without reading the parcel, so the call stays unhandled
        // here.
        if (code != 1) {
            return false;
        }
        onLocationChanged((Location) zzc.zza(parcel, Location.CREATOR));
        return true;
    }
}
