/*
 * Receiving side of ILocationCallback: subclasses implement the two callbacks, and zza turns
 * incoming transactions back into calls to them. asInterface returns the local object for an
 * in-process binder and otherwise wraps it in LocationCallbackProxy, so callers use one interface
 * either way.
 */
package location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import com.google.android.gms.internal.location.zzb;
import com.google.android.gms.internal.location.zzc;

public abstract class LocationCallbackStub extends zzb implements ILocationCallback {
    public LocationCallbackStub() {
        super("com.google.android.gms.location.ILocationCallback");
    }

    public static ILocationCallback asInterface(IBinder iBinder) {
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.ILocationCallback");
        if (queryLocalInterface instanceof ILocationCallback) {
            return (ILocationCallback) queryLocalInterface;
        }
        return new LocationCallbackProxy(iBinder);
    }

    @Override
    protected final boolean zza(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // Code 1 reads a LocationResult and code 2 a LocationAvailability, each with the type's
        // CREATOR; any other code returns false, so the call counts as unhandled.
        if (code == 1) {
            onLocationResult((LocationResult) zzc.zza(parcel, LocationResult.CREATOR));
        } else if (code != 2) {
            return false;
        } else {
            onLocationAvailability((LocationAvailability) zzc.zza(parcel, LocationAvailability.CREATOR));
        }
        return true;
    }
}
