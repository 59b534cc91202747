package location;

import com.google.android.gms.common.internal.Preconditions;

public class LocationServices {
    /**
     * Key under which the location client is registered and looked up.
     */
    private static final d3.a_2.g_2<t3.n_2> e = new d3.a_2.g_2<>();
    private static final d3.a_2.a_3<t3.n_2, d3.a_2.d_2.c_2> f = new ApiClientFactory();
    public static final d3.a_2<d3.a_2.d_2.c_2> API = new d3.a_2<>("LocationServices.API", f, e);
    @Deprecated
    public static final FusedLocationApi b = new t3.c0_2();
    @Deprecated
    public static final z3.b_2 c = new t3.b_2();
    @Deprecated
    public static final z3.f_2 d = new t3.u_2();

    /**
     * Fails fast on a null client, or on a client built without API. Both cases are rejected with
     * the given messages.
     */
    public static t3.n_2 a(d3.f_2 googleApiClient) {
        Preconditions.b(googleApiClient != null, "GoogleApiClient parameter is required.");
        t3.n_2 locationClient = googleApiClient.h(e);
        Preconditions.o(locationClient != null, "GoogleApiClient is not configured to use the LocationServices.API Api. Pass thisinto GoogleApiClient.Builder#addApi() to use this feature.");
        return locationClient;
    }
}
