// Stand-in for the pelvarix ad SDK's controller lookup: none registered.
package pelvarix;

public final class ControllerRegistry {
    public static AdController findController(String type) {
        return null;
    }
}
