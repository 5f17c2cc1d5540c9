package config;

import api.Api;
import api.CapabilityFetcher;

import android.content.Context;
import android.os.Looper;

import common.ClientSettings;

public final class ClientFactory extends Api.ClientBuilder<Object, DefaultConfig> {
    public ClientFactory() {
    }

    public final Api.Client createClient( Context context, Looper looper, ClientSettings settings, Object options, CapabilityFetcher.Callbacks callbacks, CapabilityFetcher.Listener listener ) {
        throw null;
    }
}
