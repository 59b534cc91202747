// Stand-in for a Google Mobile Ads SDK internal: deferred call.
package com.google.android.gms.internal.ads;

interface me1 {
    void zzn();
}
