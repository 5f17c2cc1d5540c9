package jp.co.fenrovex.bsd.ad.sdk.core.printer;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;

public final class Registry {
    /**
     * This is a shared list. ArrayList does no locking, so threads touching it must
     * coordinate.
     */
    public static final ArrayList<Interceptor> items = new ArrayList<>();

    public interface Interceptor {
        @Nullable
        PrinterDevice resolve(int protocol);

        /**
         * Either method may return null.
         */
        @Nullable
        @WorkerThread
        PrinterDevice intercept(PrinterDevice candidate);
    }
}
