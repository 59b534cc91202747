package location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Deprecated entry point that returns the last known location for a GoogleApiClient.
 */
@Deprecated
public interface FusedLocationApi {
    Location getLastLocation(GoogleApiClient googleApiClient);
}
