// Stand-in for the Vpon ad SDK's in-read ad (a type only).
package com.vpon.ads;

public class VponInReadAd {
}
