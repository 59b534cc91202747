/*
 * Entry point for the location API on GoogleApiClient. API pairs CLIENT_BUILDER with CLIENT_KEY,
 * so a client built with that API holds a zzda under the key, and getLocationClient fetches it
 * back. The three deprecated fields are separate API objects created when the class loads.
 */
package location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.location.zzau;
import com.google.android.gms.internal.location.zzbv;
import com.google.android.gms.internal.location.zzcc;
import com.google.android.gms.internal.location.zzda;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.SettingsApi;

public class LocationServices {
    /**
     * The same key instance is used to register and to look up, so lookups match only clients
     * registered through API.
     */
    private static final Api.ClientKey<zzda> CLIENT_KEY = new Api.ClientKey<>();
    private static final Api.AbstractClientBuilder<zzda, Api.ApiOptions.NoOptions> CLIENT_BUILDER = new ApiClientFactory();
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API", CLIENT_BUILDER, CLIENT_KEY);
    @Deprecated
    public static final FusedLocationProviderApi FusedLocationApi = new zzau();
    @Deprecated
    public static final GeofencingApi GeofencingApi = new zzbv();
    @Deprecated
    public static final SettingsApi SettingsApi = new zzcc();

    /**
     * Needs a non-null client that added API: checkArgument throws IllegalArgumentException for
     * null, and checkState throws IllegalStateException when no zzda is registered under
     * CLIENT_KEY.
     */
    public static zzda getLocationClient(GoogleApiClient googleApiClient) {
        Preconditions.checkArgument(googleApiClient != null, "GoogleApiClient parameter is required.");
        zzda locationClient = googleApiClient.getClient(CLIENT_KEY);
        Preconditions.checkState(locationClient != null, "GoogleApiClient is not configured to use the LocationServices.API Api. Pass thisinto GoogleApiClient.Builder#addApi() to use this feature.");
        return locationClient;
    }
}
