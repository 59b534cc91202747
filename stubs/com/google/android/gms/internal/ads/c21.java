// Stand-in for a Google Mobile Ads SDK internal: component module (a type only).
package com.google.android.gms.internal.ads;

class c21 {
}
