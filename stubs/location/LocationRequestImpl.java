// Stand-in for play-services-location's older location-request parcel (not in the served library).
package location;

public class LocationRequestImpl {
    final boolean flag;
    final long interval;
    final float smallestDisplacement;
    final long expiration;
    final int numUpdates;

    LocationRequestImpl(boolean flag, long interval, float smallestDisplacement, long expiration, int numUpdates) {
        this.flag = flag;
        this.interval = interval;
        this.smallestDisplacement = smallestDisplacement;
        this.expiration = expiration;
        this.numUpdates = numUpdates;
    }
}
