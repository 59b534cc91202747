// Stand-in for a Google Mobile Ads SDK internal: search ad request builder: keeps nothing.
package com.google.android.gms.internal.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

public class qz {
    public void E(Class<?> eventClass, Bundle options) {
    }

    public void I(NetworkExtras extras) {
    }

    public void H(Class<?> adapterClass, Bundle options) {
    }
}
