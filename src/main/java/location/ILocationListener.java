/*
 * Binder interface for location updates, served by LocationListenerStub and called through
 * LocationListenerProxy with code 1.
 */
package location;

import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILocationListener extends IInterface {
    void onLocationChanged(Location location) throws RemoteException;
}
