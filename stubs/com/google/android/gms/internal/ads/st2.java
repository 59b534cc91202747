// Stand-in for a Google Mobile Ads SDK internal: ad request (the one field read).
package com.google.android.gms.internal.ads;

public class st2 {
    public Object D;
}
