/*
 * A fluent setter class: each public method hands its arguments to one qz instance, created with
 * the object, or stores a query string. Each then returns this, so calls can be chained. Two
 * static package-level accessors let other code in the package read the held qz and the stored
 * query.
 */
package com.google.android.gms.ads.search;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;
import com.google.android.gms.internal.ads.qz;

public final class zzb {
    private final qz requestBuilder = new qz();
    /**
     * Stays null until zze is called; zzf returns it as is, null included.
     */
    private String query;

    public final zzb zzb(Class<? extends CustomEvent> eventClass, Bundle options) {
        this.requestBuilder.E(eventClass, options);
        return this;
    }

    public final zzb zzc(NetworkExtras networkExtras) {
        this.requestBuilder.I(networkExtras);
        return this;
    }

    public final zzb zzd(Class<? extends MediationAdapter> adapterClass, Bundle options) {
        this.requestBuilder.H(adapterClass, options);
        return this;
    }

    static qz zza(zzb builder) {
        return builder.requestBuilder;
    }

    static String zzf(zzb builder) {
        return builder.query;
    }

    public final zzb zze(String query) {
        this.query = query;
        return this;
    }
}
