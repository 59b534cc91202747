/*
 * Holds a context, a qq0, an st2 and an lu2 given at construction. zzn passes the context and one
 * field from each of the other three to zzt.zzs().zzn.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.zzt;

public final class ll1 implements me1 {
    public final Context a;
    public final qq0 b;
    public final st2 c;
    public final lu2 d;

    @Override
    public final void zzn() {
        Context context = this.a;
        qq0 config = this.b;
        st2 request = this.c;
        lu2 response = this.d;
        // The request field D is turned into a String with toString before the call.
        zzt.zzs().zzn(context, config.a, request.D.toString(), response.f);
    }
    
    public ll1(Context context, qq0 config, st2 request, lu2 response) {
        this.a = context;
        this.b = config;
        this.c = request;
        this.d = response;
    }
}
