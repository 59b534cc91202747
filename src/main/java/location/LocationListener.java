package location;

import android.location.Location;

/**
 * Single-method listener that receives each new location.
 */
public interface LocationListener {

    /**
     * Called when the location has changed.
     *
     * @param location The new location, as a Location object.
     */
    public void onLocationChanged(Location location);
}
