package location;

import android.location.Location;

/**
 * Deprecated entry point that returns the last known location for a d3.f_2 client.
 */
@Deprecated
public interface FusedLocationApi {
    Location getLastLocation(d3.f_2 googleApiClient);
}
