/*
 * Caller side of ILocationCallback, returned by LocationCallbackStub.asInterface when the binder
 * has no local implementation. Each method writes its argument into the Parcel from zza() and
 * sends it with the code that LocationCallbackStub.zza dispatches on.
 */
package location;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zza;
import com.google.android.gms.internal.location.zzc;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

final class LocationCallbackProxy extends zza implements ILocationCallback {
    LocationCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.ILocationCallback");
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) throws RemoteException {
        Parcel data = zza();
        zzc.zzd(data, locationResult);
        // LocationCallbackStub.zza sends code 1 to onLocationResult.
        zzc(1, data);
    }

    @Override
    public final void onLocationAvailability(LocationAvailability locationAvailability) throws RemoteException {
        Parcel data = zza();
        zzc.zzd(data, locationAvailability);
        // Code 2 goes to onLocationAvailability; swapping the codes would deliver each value to
        // the wrong method.
        zzc(2, data);
    }
}
