// Stand-in for the pelvarix ad SDK's ad view holder (a type only).
package pelvarix;

public class AdViewHolder {
}
