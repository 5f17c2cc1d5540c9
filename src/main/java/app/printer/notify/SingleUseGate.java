package app.printer.notify;

import coroutines.FailedState;

import com.google.android.gms.internal.measurement.a6_2;
import com.google.android.gms.internal.measurement.d6_2;

import app.measurement.ResultSource;

import result.Results;

/**
 * A process-wide single-entry flag. tryEnter claims it, and release frees it.
 */
public final class SingleUseGate implements ResultSource {
    public static boolean busy;

    /**
     * Returns true only to the caller that changed busy from false to true.
     */
    public static boolean tryEnter() {
        synchronized (SingleUseGate.class) {
            if (!busy) {
                busy = true;
                return true;
            }
        }
        return false;
    }

    public static synchronized void release() {
        if (!busy) {
            return;
        }
        busy = false;
    }

    public static synchronized boolean isBusy() {
        return busy;
    }

    /**
     * Turns a FailedState into Results.failure carrying its cause. Any other value passes through
     * unchanged.
     */
    public static final Object unwrapValue(Object obj) {
        if (obj instanceof FailedState) {
            return Results.failure(((FailedState) obj).cause);
        }
        return obj;
    }

    @Override
    public Object zza() {
        return ((d6_2) a6_2.b.get()).zzf();
    }
}
