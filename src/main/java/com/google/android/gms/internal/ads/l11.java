package com.google.android.gms.internal.ads;

import android.content.Context;

import java.util.Objects;

final class l11 implements lt2 {
    private Context b;
    private final c21 a;
    private String c;
    l11(c21 module, k11 accessMarker) {
        this.a = module;
    }
    @Override
    public final mt2 zzc() {
        tx3.c(this.b, Context.class);
        return new n11(this.a, this.b, this.c, null);
    }
    @Override
    public final lt2 a(Context context) {
        Objects.requireNonNull(context);
        this.b = context;
        return this;
    }
    @Override
    public final lt2 zza(String name) {
        this.c = name;
        return this;
    }
}
