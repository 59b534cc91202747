// Stand-in for the pelvarix ad SDK's app-detection mode.
package pelvarix;

public class AppDetection {
    public enum Mode { NONE }
}
