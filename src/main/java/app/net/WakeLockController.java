package app.net;

import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.NonNull;

/**
 * A process-wide, reference-counted screen-dim wake lock shared through getInstance.
 */
public final class WakeLockController {

    public static WakeLockController instance;

    @NonNull public final PowerManager.WakeLock wakeLock;

    public int refCount;

    public WakeLockController(@NonNull Context context) {
        PowerManager powerManager =
                (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK,
                "sdk-core:power-controller"
        );
    }

    /**
     * @param context may be application context.
     * @return the shared instance
     */
    synchronized public static WakeLockController getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new WakeLockController(context);
        }
        return instance;
    }

    /**
     * Keeps the screen on. Call {@link WakeLockController#release()} to allow screen sleep
     */
    synchronized public final void acquire() {
        if (refCount < 0) refCount = 0;
        // The wake lock is taken only when the count goes from 0 to 1. A negative count is reset
        // first.
        if (refCount == 0) instance.wakeLock.acquire();
        ++refCount;
    }

    /**
     * Allows screen sleep. Previously must have called {@link WakeLockController#acquire()}
     */
    synchronized public final void release() {
        // The count never drops below zero. The wake lock is released each time the count ends at
        // zero.
        if (--refCount < 0) refCount = 0;
        if (refCount == 0) instance.wakeLock.release();
    }
}
