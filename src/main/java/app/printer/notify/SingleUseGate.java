/*
 * Process-wide busy flag: tryEnter claims it only when free, release clears it, and isBusy reads
 * it, all under the class monitor.
 */
package app.printer.notify;

import kotlinx.coroutines.CompletedExceptionally;

import com.google.android.gms.internal.measurement.a6_2;
import com.google.android.gms.internal.measurement.d6_2;

import app.measurement.ResultSource;

import kotlin.ResultKt;

public final class SingleUseGate implements ResultSource {
    public static boolean busy;

    public static boolean tryEnter() {
        // Locking SingleUseGate.class takes the same monitor as the static synchronized methods,
        // so this test and set cannot interleave with release.
        synchronized (SingleUseGate.class) {
            if (!busy) {
                busy = true;
                return true;
            }
        }
        return false;
    }

    public static synchronized void release() {
        // Releasing a gate that is not busy does nothing.
        if (!busy) {
            return;
        }
        busy = false;
    }

    public static synchronized boolean isBusy() {
        return busy;
    }

    /**
     * Turns a CompletedExceptionally into a failed Result carrying its cause. Any other value passes
     * through unchanged.
     */
    public static final Object unwrapValue(Object obj) {
        if (obj instanceof CompletedExceptionally) {
            return ResultKt.createFailure(((CompletedExceptionally) obj).cause);
        }
        return obj;
    }

    @Override
    public Object get() {
        return ((d6_2) a6_2.supplier.get()).zzf();
    }
}
