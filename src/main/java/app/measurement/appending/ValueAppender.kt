/*
 * Computes a value by kind and offers two helpers for building strings and closing resources. With
 * kind 3, compute reads N4_2 from O4_2's supplier and returns T() as an Int; any other kind
 * returns b() of the y5_2 from v5_2.b.
 */
package app.measurement.appending

import app.kotlin.functions.Function1
import app.measurement.ResultSource
import app.util.SuppressedExceptionHelper
import com.google.android.gms.internal.measurement.N4_2
import com.google.android.gms.internal.measurement.O4_2
import com.google.android.gms.internal.measurement.v5_2
import com.google.android.gms.internal.measurement.y5_2

class ValueAppender(val kind: Int) : ResultSource<Any> {
    override fun compute(): Any {
        when (this.kind) {
            3 -> {
                return (O4_2.supplier.get() as N4_2).T().toInt()
            }

            else -> {
                return (v5_2.b.get() as y5_2).b()
            }
        }
    }

    companion object {
        fun appendValue(builder: StringBuilder, o: Any?, transform: Function1<Any?, CharSequence?>?) {
            if (transform != null) {
                // A transform takes precedence over the type checks, and its result is appended
                // even when null.
                builder.append(transform.invoke(o as Any?))
            } else {
                when (o) {
                    is CharSequence? -> {
                        builder.append(o)
                    }

                    is Char -> {
                        // Appended as a character, so 'a' adds "a" rather than its numeric code.
                        builder.append(o)
                    }

                    else -> {
                        builder.append(o.toString() as CharSequence)
                    }
                }
            }
        }

        fun closeWithSuppressed(closeable: AutoCloseable?, e: Throwable?) {
            if (closeable == null) {
                return
            }
            if (e == null) {
                closeable.close()
                return
            }
            // With a primary exception present, a close failure is attached to e as suppressed
            // instead of replacing it.
            try {
                closeable.close()
            } catch (th: Throwable) {
                SuppressedExceptionHelper.addSuppressed(e, th)
            }
        }
    }
}
