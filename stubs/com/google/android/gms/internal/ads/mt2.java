// Stand-in for a Google Mobile Ads SDK internal: built component (a type only).
package com.google.android.gms.internal.ads;

interface mt2 {
}
