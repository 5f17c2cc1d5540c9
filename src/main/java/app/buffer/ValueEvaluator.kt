/*
 * Returns a value from one of two global suppliers, chosen by a kind number, and adds four
 * stateless helpers in the companion: a character-to-byte table lookup, a binary search over line
 * offsets, a description for a token code, and dispatch of a named call on a scope. None of the
 * helpers share state; each works only on its arguments.
 */
package app.buffer

import B9.y_2
import app.measurement.ResultSource
import com.google.android.gms.internal.measurement.J1_2
import com.google.android.gms.internal.measurement.Y3_2
import com.google.android.gms.internal.measurement.Z3_2
import com.google.android.gms.internal.measurement.d2_2
import com.google.android.gms.internal.measurement.g6_2
import com.google.android.gms.internal.measurement.j6_2
import com.google.android.gms.internal.measurement.k_2
import com.google.android.gms.internal.measurement.l_2
import com.google.android.gms.internal.measurement.p_2
import com.google.android.gms.internal.measurement.r_2
import com.google.android.gms.internal.measurement.s5_2
import com.google.android.gms.internal.measurement.u5_2
import java.util.ArrayList
import json.tree.e

/**
 * Supplies a measurement value chosen by [kind]; the companion holds token and lookup helpers.
 */
class ValueEvaluator(@JvmField val kind: Int) :
    Y3_2, ResultSource {
    /**
     * Throws for every argument. It is paired with b, which answers false for every class.
     */
    @Throws(IllegalStateException::class)
    override fun a(clazz: Class<*>): Z3_2 = throw IllegalStateException("This should never be called.")

    override fun b(clazz: Class<*>): Boolean = false

    override fun zza(): Any? {
        // Kind 4 reads the u5_2 supplier. Every other kind, including unknown values, falls
        // through to the g6_2 supplier.
        return when (kind) {
            4 -> (u5_2.b.get() as s5_2).zza()
            else -> (g6_2.supplier.get() as j6_2).zzh()
        }
    }

    companion object {

        fun lookupByte(c: Char): Byte {
            // Characters from '~' upward map to 0 without touching the table. Lower characters
            // index e.b by their code.
            return if (c < '~') {
                e.b[c.code]
            } else {
                0.toByte()
            }
        }

        /**
         * Binary-searches the offsets of `lookup` for `line + 1` and returns its index,
         * or the index where it would be inserted.
         */
        fun findLine(lookup: y_2, line: Int): Int {
            val target = line + 1

            val count = lookup.e.size
            val lines = lookup.p
            var lower = 0
            var upper = count - 1
            while (lower <= upper) {
                // Addition binds tighter than ushr, so this is (lower + upper) >>> 1. It stays
                // non-negative even if the sum overflows Int.
                val middle = lower + upper ushr 1
                if (lines[middle] < target) {
                    lower = middle + 1
                } else if (lines[middle] > target) {
                    upper = middle - 1
                } else {
                    return middle
                }
            }
            // (-(lower + 1)).inv() equals lower, so a miss returns the insertion point itself.
            // Searching 5 in [2, 4, 9]: middle 1 holds 4, so lower becomes 2; middle 2 holds 9, so
            // upper becomes 1; the loop ends and the function returns 2.
            return (-(lower + 1)).inv()
        }

        fun describeToken(c: Byte): String {
            // Codes not listed, such as 0 or 3, all read as "valid token". Only 127 yields
            // "invalid token".
            return when (c.toInt()) {
                1 -> "quotation mark '\"'"
                2 -> "string escape sequence '\\'"
                4 -> "comma ','"
                5 -> "colon ':'"
                6 -> "start of the object '{'"
                7 -> "end of the object '}'"
                8 -> "start of the array '['"
                9 -> "end of the array ']'"
                10 -> "end of the input"
                127 -> "invalid token"
                else -> "valid token"
            }
        }


        fun callFunction(scope: k_2, call: r_2, context: d2_2, list: ArrayList<*>): p_2 {
            val name = call.a
            // A name found in scope must hold an l_2 to be called. Otherwise "hasOwnProperty" is
            // the only fallback, and any other name throws.
            return if (scope.zzc(name)) {
                val value = scope.zza(name)
                if (value is l_2) {
                    return value.e(context, list)
                } else {
                    throw IllegalArgumentException("$name is not a function")
                }
            } else if ("hasOwnProperty" == name) {
                J1_2.g("hasOwnProperty", list, 1)
                // The first argument is evaluated through context and keyed by zzf(). The function
                // answers p_2.l when scope has that key and p_2.m when it does not.
                return if (scope.zzc(context.b.b(context, list[0] as p_2).zzf())) {
                    p_2.l
                } else {
                    p_2.m
                }
            } else {
                throw IllegalArgumentException("Object has no function $name")
            }
        }
    }
}
