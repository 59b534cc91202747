// Stand-in for the pelvarix ad SDK's banner controller base.
package pelvarix;

public class BaseBannerController {
    public interface AdEventListener {
    }
}
