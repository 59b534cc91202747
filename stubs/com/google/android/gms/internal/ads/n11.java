// Stand-in for a Google Mobile Ads SDK internal: built component.
package com.google.android.gms.internal.ads;

import android.content.Context;

class n11 implements mt2 {
    n11(c21 module, Context context, String name, k11 marker) {
    }
}
