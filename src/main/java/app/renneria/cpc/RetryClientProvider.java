package app.renneria.cpc;

import app.printer.notify.ServerUrls;
import java.util.concurrent.TimeUnit;
import kotlin.jvm.functions.Function0;

public final class RetryClientProvider implements Function0<Object> {
    public final int classId;

    public RetryClientProvider(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        int i = this.classId;
        if (i != 0) {
            return kotlin.Unit.INSTANCE;
        }
        okhttp3.logging.HttpLoggingInterceptor interceptor = new okhttp3.logging.HttpLoggingInterceptor();
        interceptor.setLevel(ServerUrls.httpLogLevel);
        okhttp3.OkHttpClient.Builder settings = new okhttp3.OkHttpClient.Builder();
        settings.addInterceptor(interceptor);
        settings.connectTimeout(15000L, TimeUnit.MILLISECONDS);
        settings.readTimeout(15000L, TimeUnit.MILLISECONDS);
        return settings.build();
    }
}
