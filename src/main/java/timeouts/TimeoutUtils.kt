/*
 * Groups small helpers: a wall-clock time source, a result source that picks one of two suppliers
 * by kind, a letter check for strings, a classifier of render sources, bounded reads of numeric
 * system properties, and timeouts that forward to kotlinx.coroutines. The int property reader
 * widens its arguments to the long reader and narrows the result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package timeouts

import app.time2.TimeProvider
import app.valmevex.CloudRenderer
import com.google.android.gms.internal.measurement.a5_2
import com.google.android.gms.internal.measurement.b5_2
import com.google.android.gms.internal.measurement.e6_2
import com.google.android.gms.internal.measurement.f6_2
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.TimeoutCoroutine
import kotlinx.coroutines.delay
import kotlinx.coroutines.disposeOnCompletion
import kotlinx.coroutines.unboxState
import pdf.render.PdfRenderSession
import app.measurement.ResultSource
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

public class TimeoutUtils(private val kind: Int) : ResultSource, TimeProvider {

    /**
     * Wall-clock milliseconds since the epoch, so values can jump if the system clock changes.
     */
    public override fun getTime(): Long = System.currentTimeMillis()

    /**
     * Kind 5 reads the b5_2 supplier and calls zzb; every other kind, 0 included, reads the f6_2
     * supplier and calls zza. A supplier returning another type fails the cast with
     * ClassCastException.
     */
    public override fun get(): Any? = when (kind) {
        5 -> (b5_2.supplier.get() as a5_2).zzb()
        else -> (f6_2.supplier.get() as e6_2).zza()
    }

    public companion object {
        /**
         * Returns true at the first character that is non-ASCII (code 128 or above) or a letter;
         * "12-3" gives false, "12a" true, and an empty string false.
         */
        internal fun containsLetter(s: String): Boolean {
            for (i in 0 until s.length) {
                val c = s[i]
                if (c.code >= 128 || c.isLetter()) return true
            }
            return false
        }

        /**
         * Maps a CloudRenderer to 1, a PdfRenderSession to 2, and anything else, null included, to
         * 0.
         */
        @JvmStatic fun sourceKind(source: Any?): Int {
            if (source is CloudRenderer) return 1
            if (source is PdfRenderSession) return 2
            return 0
        }

        /**
         * A SecurityException on reading counts as unset. Only a set property is parsed and
         * range-checked; the default is returned as given even outside min..max. With min 1 and
         * max 10, "20" or "abc" throws IllegalStateException.
         */
        public fun getLongProperty(default: Long, min: Long, max: Long, name: String): Long {
            var value = default
            val property = try {
                System.getProperty(name)
            } catch (e: SecurityException) {
                null
            }
            if (property != null) {
                value = property.toLongOrNull()
                    ?: throw IllegalStateException("System property '$name' has unrecognized value '$property'")
                if (min > value || value > max) {
                    throw IllegalStateException(
                        "System property '$name' should be in range $min..$max, but is '$value'"
                    )
                }
            }
            return value
        }

        /**
         * Because min and max are Ints and a set value must lie between them, the narrowing toInt
         * cannot overflow; an unset property returns the Int default.
         */
        internal fun getIntProperty(name: String, default: Int, min: Int = 1, max: Int = Int.MAX_VALUE): Int =
            getLongProperty(default.toLong(), min.toLong(), max.toLong(), name).toInt()

        private fun <T> runTimeoutCoroutine(
            coroutine: TimeoutCoroutine<T, T>,
            block: suspend CoroutineScope.() -> T
        ): Any? {
            val handle = coroutine.uCont.context.delay.invokeOnTimeout(
                coroutine.time,
                coroutine,
                coroutine.context
            )
            coroutine.disposeOnCompletion(handle)
            // Runs the block undispatched; a timeout of this very coroutine is not rethrown here
            val result = try {
                block.startCoroutineUninterceptedOrReturn(coroutine, coroutine)
            } catch (e: Throwable) {
                CompletedExceptionally(e)
            }
            if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            val state = coroutine.makeCompletingOnce(result)
            if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
            return if (state is CompletedExceptionally) {
                val cause = state.cause
                if (cause !is TimeoutCancellationException || cause.coroutine !== coroutine) throw cause
                if (result is CompletedExceptionally) throw result.cause
                result
            } else {
                state.unboxState()
            }
        }

        public suspend fun <T> withTimeout(timeMillis: Long, block: suspend CoroutineScope.() -> T): T {
            // A non-positive timeout throws before the block runs (the coroutines library's own timeout does this run).
            return kotlinx.coroutines.withTimeout(timeMillis, block)
        }

        /**
         * Unlike withTimeout, gives null instead of throwing when the time runs out.
         */
        public suspend fun <T> withTimeoutOrNull(timeMillis: Long, block: suspend CoroutineScope.() -> T): T? {
            return kotlinx.coroutines.withTimeoutOrNull(timeMillis, block)
        }
    }
}
