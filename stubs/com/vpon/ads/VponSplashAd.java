// Stand-in for the Vpon ad SDK's splash ad (its listener type only).
package com.vpon.ads;

public class VponSplashAd {
    public interface SplashAdListener {
    }
}
