// Stand-in for the pelvarix ad SDK's in-read ad view (a type only).
package pelvarix;

public class InReadAdView {
}
