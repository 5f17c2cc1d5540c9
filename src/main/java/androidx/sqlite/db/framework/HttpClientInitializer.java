package androidx.sqlite.db.framework;


import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import app.printer.notify.ServerUrls;
import kotlin.jvm.functions.Function0;

public final class HttpClientInitializer implements Function0<Object> {
    public final int kind;

    public HttpClientInitializer(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            // Every kind builds a new client on every call, and nothing is cached.
            default:
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

                loggingInterceptor.setLevel(ServerUrls.httpLogLevel);
                OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

                httpClientBuilder.addInterceptor(loggingInterceptor);
                // Connect and read timeouts both get 1500 ms, which is 1.5 seconds.
                httpClientBuilder.connectTimeout(1500L, TimeUnit.MILLISECONDS);
                httpClientBuilder.readTimeout(1500L, TimeUnit.MILLISECONDS);

                return httpClientBuilder.build();
        }
    }
}
