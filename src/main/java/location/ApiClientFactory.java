/*
 * Builder that LocationServices registers under LocationServices.API to create the client for a
 * GoogleApiClient that adds that API. buildClient drops the options argument, since the API takes
 * NoOptions, and builds a zzda from the rest.
 */
package location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.location.zzda;

final class ApiClientFactory extends Api.AbstractClientBuilder {
    ApiClientFactory() {
    }

    /**
     * Builds the library's location client (zzda) with the caller's looper, callbacks and client
     * settings.
     */
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        return new zzda(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
