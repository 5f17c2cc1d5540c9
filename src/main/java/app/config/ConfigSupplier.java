/*
 * Supplies one of two values chosen by the index given at construction: a Retrofit instance wired
 * to the shared API settings, or a serializer object for a navigation route. Callers invoke it
 * through the Kotlin Function0 interface, so the result is typed Object and the caller must cast
 * it.
 */
package app.config;

import app.ui.handlers.CpcNavigationDetailKey;
import kotlinx.serialization.internal.ObjectSerializer;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import kotlin.Unit;

import java.lang.annotation.Annotation;
import kotlin.jvm.functions.Function0;

public final class ConfigSupplier implements Function0<Object> {
    public final int index;

    public ConfigSupplier(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // index 0 builds from the ApiConfig URL and client, 1 returns the serializer for the navigation
        // detail route, and any other index returns Unit.INSTANCE.
        switch (this.index) {
            case 0:
                // Each call with index 0 builds a fresh Retrofit, and the cast throws
                // ClassCastException if ApiConfig.defaultService holds anything other than an
                // OkHttpClient.
                Retrofit.Builder builder = new Retrofit.Builder();
                builder.baseUrl(ApiConfig.baseUrl);
                builder.addConverterFactory(GsonConverterFactory.create());
                OkHttpClient client = (OkHttpClient) ApiConfig.defaultService.getValue();
                builder.client(client);
                return builder.build();
            case 1:
                return new ObjectSerializer<>("jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.Route.CpcNavigationDetail", CpcNavigationDetailKey.INSTANCE, new Annotation[0]);
            default:
                return Unit.INSTANCE;
        }
    }
}
