/*
 * Caller side of ILocationListener, returned by LocationListenerStub.asInterface when the binder
 * has no local implementation. onLocationChanged writes the location into the Parcel from zza()
 * and sends it with code 1, the only code LocationListenerStub.zza accepts.
 */
package location;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.location.zza;
import com.google.android.gms.internal.location.zzc;

final class LocationListenerProxy extends zza implements ILocationListener {
    LocationListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.ILocationListener");
    }

    @Override
    public final void onLocationChanged(Location location) throws RemoteException {
        Parcel data = zza();
        zzc.zzd(data, location);
        zzc(1, data);
    }
}
