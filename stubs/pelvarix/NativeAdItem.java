// Stand-in for the pelvarix ad SDK's native ad item (a type only).
package pelvarix;

public class NativeAdItem {
}
