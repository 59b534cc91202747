// Stand-in for the pelvarix ad SDK's advertising id and limit-ad-tracking pair.
package pelvarix;

public class AdInfo {
    public final String adId;
    public final boolean limitAdTracking;

    public AdInfo(String adId, boolean limitAdTracking) {
        this.adId = adId;
        this.limitAdTracking = limitAdTracking;
    }
}
