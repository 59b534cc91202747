// Stand-in for the pelvarix ad SDK's native ad callback (a type only).
package pelvarix;

public interface NativeAdCallback {
}
