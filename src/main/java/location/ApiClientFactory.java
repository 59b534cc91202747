package location;

import android.content.Context;
import android.os.Looper;

final class ApiClientFactory extends d3.a_2.a_3 {
    ApiClientFactory() {
    }

    /**
     * Builds a t3.n_2 named "locationServices" with the caller's looper, callbacks and client
     * settings.
     */
    @Override
    public final d3.a_2.f_2 c(Context context, Looper looper, com.google.android.gms.common.internal.e_2 clientSettings, Object obj, d3.f_2.b_2 connectionCallbacks, d3.f_2.c_2 onConnectionFailedListener) {
        d3.a_2.d_2.c_2 noOptions = (d3.a_2.d_2.c_2) obj;
        return new t3.n_2(context, looper, connectionCallbacks, onConnectionFailedListener, "locationServices", clientSettings);
    }
}
