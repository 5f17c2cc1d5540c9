package androidx.sqlite.db.framework;

import I8.a_2;

import java.util.concurrent.TimeUnit;

import o9.w_2;

import app.printer.notify.ServerUrls;

public final class d_2 implements a_2 {
    public final int kind;

    public d_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return FrameworkSQLiteDatabase.m();
            // Any kind other than 0 builds a new w_2 on every call, and nothing is cached.
            default:
                A9.a_2 builder = new A9.a_2(0);

                builder.a(ServerUrls.connectionType);
                w_2.a_2 httpClientBuilder = new w_2.a_2();

                httpClientBuilder.a(builder);
                // Both b and c get 1500 ms, which is 1.5 seconds.
                httpClientBuilder.b(1500L, TimeUnit.MILLISECONDS);
                httpClientBuilder.c(1500L, TimeUnit.MILLISECONDS);

                return new w_2(httpClientBuilder);
        }
    }
}
