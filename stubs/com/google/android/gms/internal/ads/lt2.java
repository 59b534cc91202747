// Stand-in for a Google Mobile Ads SDK internal: component builder.
package com.google.android.gms.internal.ads;

import android.content.Context;

interface lt2 {
    mt2 zzc();

    lt2 a(Context context);

    lt2 zza(String name);
}
