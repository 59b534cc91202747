// Stand-in for a Google Mobile Ads SDK internal: builder requirement check.
package com.google.android.gms.internal.ads;

final class tx3 {
    static void c(Object value, Class<?> type) {
        if (value == null) throw new IllegalStateException(type.getCanonicalName() + " must be set");
    }
}
