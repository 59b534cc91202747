/*
 * Collects a Context and a name through chained setters; zzc then builds an n11 from the module
 * given at construction plus those two values. a must be called before zzc, which passes the
 * stored context to tx3.c first; the name may stay null.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import java.util.Objects;

final class l11 implements lt2 {
    private Context context;
    private final c21 module;
    private String name;
    l11(c21 module, k11 accessMarker) {
        this.module = module;
    }
    @Override
    public final mt2 zzc() {
        tx3.c(this.context, Context.class);
        return new n11(this.module, this.context, this.name, null);
    }
    @Override
    public final lt2 a(Context context) {
        Objects.requireNonNull(context);
        this.context = context;
        return this;
    }
    @Override
    public final lt2 zza(String name) {
        this.name = name;
        return this;
    }
}
