// Stand-in for a Google Mobile Ads SDK internal: access marker (a type only).
package com.google.android.gms.internal.ads;

class k11 {
}
