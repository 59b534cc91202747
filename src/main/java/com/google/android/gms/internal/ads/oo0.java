/*
 * Maps a yx0 to a T; implementations may throw RemoteException.
 */
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

interface oo0<T> {
  T a(yx0 response) throws RemoteException;
}
