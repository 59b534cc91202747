// Stand-in for a Google Mobile Ads SDK internal: the service locator, whose one call does nothing.
package com.google.android.gms.ads.internal;

import android.content.Context;

public final class zzt {
    private static final zzt instance = new zzt();

    public static zzt zzs() {
        return instance;
    }

    public void zzn(Context context, String config, String request, String response) {
    }
}
