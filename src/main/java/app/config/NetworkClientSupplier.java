package app.config;

import app.printer.notify.ServerUrls;
import o9.w_2;

import java.util.concurrent.TimeUnit;

public final class NetworkClientSupplier implements I8.a_2 {
    @Override
    public final Object invoke() {
        // The protocol object is created with 0 and then given ServerUrls.connectionType before it
        // goes to the builder.
        A9.a_2 protocolType = new A9.a_2(0);
        protocolType.a(ServerUrls.connectionType);
        w_2.a_2 builder = new w_2.a_2();
        builder.a(protocolType);
        TimeUnit mill = TimeUnit.MILLISECONDS;
        // Both of these builder calls take 1500 ms.
        builder.b(1500L, mill);
        builder.c(1500L, mill);
        // The interceptor is added before the client is built, so the client is created with it.
        RequestInterceptor intercent = new RequestInterceptor();
        builder.a(intercent);
        return new w_2(builder);
    }
}
