package app.renneria.cpc;

import app.printer.notify.ServerUrls;
import java.util.concurrent.TimeUnit;

public final class PrinterApiClientProvider implements I8.a_2 {
    public final int classId;

    public PrinterApiClientProvider(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        int i = this.classId;
        if (i != 0) {
            return k9.y_2.b;
        }
        A9.a_2 interceptor = new A9.a_2(0);
        interceptor.a(ServerUrls.logLevel);
        o9.w_2.a_2 settings = new o9.w_2.a_2();
        settings.a(interceptor);
        settings.b(15000L, TimeUnit.MILLISECONDS);
        settings.c(15000L, TimeUnit.MILLISECONDS);
        settings.a(new RetryInterceptor());
        return new o9.w_2(settings);
    }
}
