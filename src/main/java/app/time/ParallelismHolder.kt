/*
 * Pairs a flag reader chosen by mode with static helpers that check a parallelism level and
 * convert amounts between DurationUnit values through TimeUnit. get returns the SdkFlags value for
 * mode 2 and the ServiceFlags primary value for any other mode. Duration.valueIn relies on convert
 * for its unit changes.
 */
package app.time

import android.support.v4.media.StringConcat
import app.measurement.ResultSource
import com.google.android.gms.internal.measurement.SdkFlagValues
import com.google.android.gms.internal.measurement.SdkFlags
import com.google.android.gms.internal.measurement.ServiceFlagValues
import com.google.android.gms.internal.measurement.ServiceFlags
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

open class ParallelismHolder(@JvmField val mode: Int) : ResultSource {

    override fun get(): Any? {
        when (mode) {
            2 -> return (SdkFlags.supplier.get() as SdkFlagValues).value()
            else -> return (ServiceFlags.supplier.get() as ServiceFlagValues).primaryValue()
        }
    }

    companion object {

        @JvmStatic
        fun checkParallelism(level: Int) {
            if (level < 1) {
                val message = StringConcat.concat(level, "Expected positive parallelism level, but got ")
                throw IllegalArgumentException(message.toString())
            }
        }

        @JvmStatic
        fun convertValue(value: Double, sourceUnit: DurationUnit, targetUnit: DurationUnit): Double {
            val targetTimeUnit = targetUnit.toTimeUnit()
            val sourceTimeUnit = sourceUnit.toTimeUnit()
            // The ratio is 0 when the target is coarser, because TimeUnit truncates. The code then
            // divides by the reverse factor: 90.0 seconds to minutes gives 90 / 60 = 1.5.
            val ratio = targetTimeUnit.convert(1L, sourceTimeUnit)
            if (ratio > 0L) {
                return value * ratio
            }
            return value / sourceTimeUnit.convert(1L, targetTimeUnit)
        }

        @JvmStatic
        fun convert(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
            // Truncates toward zero and saturates at Long.MIN_VALUE or Long.MAX_VALUE on overflow.
            return targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
        }

        @JvmStatic
        fun convertUnits(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
            // Gives the same result as convert.
            return targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
        }
    }
}
