// Stand-in for a Google Mobile Ads SDK internal: ad response (the one field read).
package com.google.android.gms.internal.ads;

public class lu2 {
    public String f;
}
