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
     * Key under which the location client is registered and looked up.
     */
    private static final Api.ClientKey<zzda> e = new Api.ClientKey<>();
    private static final Api.AbstractClientBuilder<zzda, Api.ApiOptions.NoOptions> f = new ApiClientFactory();
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API", f, e);
    @Deprecated
    public static final FusedLocationProviderApi b = new zzau();
    @Deprecated
    public static final GeofencingApi c = new zzbv();
    @Deprecated
    public static final SettingsApi d = new zzcc();

    /**
     * Fails fast on a null client, or on a client built without API. Both cases are rejected with
     * the given messages.
     */
    public static zzda a(GoogleApiClient googleApiClient) {
        Preconditions.checkArgument(googleApiClient != null, "GoogleApiClient parameter is required.");
        zzda locationClient = googleApiClient.getClient(e);
        Preconditions.checkState(locationClient != null, "GoogleApiClient is not configured to use the LocationServices.API Api. Pass thisinto GoogleApiClient.Builder#addApi() to use this feature.");
        return locationClient;
    }
}
