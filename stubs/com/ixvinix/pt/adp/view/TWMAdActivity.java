// Stand-in for the TWM ad SDK's video ad screen: no video ad ever loads, so it shows nothing.
package com.ixvinix.pt.adp.view;

public class TWMAdActivity {
    public static void launchAdActivity(String txId) {
    }
}
