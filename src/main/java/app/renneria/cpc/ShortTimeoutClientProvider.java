package app.renneria.cpc;

import app.printer.notify.ServerUrls;
import java.util.concurrent.TimeUnit;

public final class ShortTimeoutClientProvider implements I8.a_2 {
    @Override
    public final Object invoke() {
        A9.a_2 interceptor = new A9.a_2(0);
        interceptor.a(ServerUrls.logLevel);
        o9.w_2.a_2 settings = new o9.w_2.a_2();
        settings.a(interceptor);
        settings.b(1500L, TimeUnit.MILLISECONDS);
        settings.c(1500L, TimeUnit.MILLISECONDS);
        return new o9.w_2(settings);
    }
}
