/*
 * Builds an OkHttp client with request logging, 1500 ms connect and read timeouts and a retry
 * interceptor, and returns it as Object through Function0.
 */
package app.config;

import app.printer.notify.ServerUrls;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;
import kotlin.jvm.functions.Function0;

public final class NetworkClientSupplier implements Function0<Object> {
    @Override
    public final Object invoke() {
        // The interceptor is created with 0 and then given ServerUrls.httpLogLevel before it
        // goes to the builder.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(ServerUrls.httpLogLevel);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(loggingInterceptor);
        TimeUnit mill = TimeUnit.MILLISECONDS;
        builder.connectTimeout(1500L, mill);
        builder.readTimeout(1500L, mill);
        // Application interceptors run in the order they are added, so the logging interceptor
        // wraps the retry interceptor and sees each call from outside it.
        RetryInterceptor retryInterceptor = new RetryInterceptor();
        builder.addInterceptor(retryInterceptor);
        return builder.build();
    }
}
