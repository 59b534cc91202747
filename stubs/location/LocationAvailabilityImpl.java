// Stand-in for play-services-location's older location-availability parcel (not in the served library).
package location;

public class LocationAvailabilityImpl {
    final int cellStatus;
    final int wifiStatus;
    final long elapsedRealtimeNs;
    final long locationStatus;

    LocationAvailabilityImpl(int cellStatus, int wifiStatus, long elapsedRealtimeNs, long locationStatus) {
        this.cellStatus = cellStatus;
        this.wifiStatus = wifiStatus;
        this.elapsedRealtimeNs = elapsedRealtimeNs;
        this.locationStatus = locationStatus;
    }
}
