/*
 * Client builder for the Google Play services Api framework, typed to produce Api.Client instances
 * from DefaultConfig options, receiving the context, looper, settings and connection callbacks the
 * framework supplies.
 */
package config;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

public final class ClientFactory extends Api.AbstractClientBuilder<Api.Client, DefaultConfig> {
    public ClientFactory() {
    }

    public final Api.Client createClient( Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener ) {
        throw null;
    }
}
