/*
 * Provides a value from one of two suppliers chosen by kind, and a static helper that records one
 * throwable as suppressed by another through a shared instance.
 */
package app.util

import app.measurement.ResultSource
import app.support.SharedInstanceHolder
import com.google.android.gms.internal.measurement.N4_2
import com.google.android.gms.internal.measurement.O4_2
import com.google.android.gms.internal.measurement.s6_2
import com.google.android.gms.internal.measurement.w6_2

internal class SuppressedExceptionHelper(@JvmField val kind: Int) : ResultSource {
    override fun get(): Any? {
        // Kind 1 uses the first supplier; every other value, including 0 or negatives, uses the
        // second.
        return when (kind) {
            1 -> (O4_2.supplier.get() as N4_2).m()
            else -> (s6_2.supplier.get() as w6_2).zzb()
        }
    }

    companion object {
        @JvmStatic
        @JvmName("addSuppressed")
        fun addSuppressed(e: Throwable, exception: Throwable) {
            // The identity check skips adding a throwable as suppressed by itself.
            if (e !== exception) {
                SharedInstanceHolder.helper.addSuppressed(e, exception)
            }
        }
    }
}
