// Stand-in for a Google Mobile Ads SDK internal: response (a type only).
package com.google.android.gms.internal.ads;

class yx0 {
}
