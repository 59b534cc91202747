// Stand-in for the pelvarix ad SDK's ad controller type that AdViewBridge casts.
package pelvarix;

public interface AdController {
    class AdRequestInfo {
    }
}
