package app.renneria.cpc;

import kotlin.jvm.functions.Function0;

public final class HttpRequestProvider implements Function0<Object> {
    @Override
    public final Object invoke() {
        return new okhttp3.logging.HttpLoggingInterceptor();
    }
}
