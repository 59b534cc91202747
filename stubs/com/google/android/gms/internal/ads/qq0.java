// Stand-in for a Google Mobile Ads SDK internal: ad configuration (the one field read).
package com.google.android.gms.internal.ads;

public class qq0 {
    public String a;
}
