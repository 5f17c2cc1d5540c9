/*
 * Picks one process-wide random source, by SDK level, when the companion is first used, and routes
 * every SerializableRandomSource call to it.
 */
package random

import app.platform.PlatformVersion
import randomsource.ThreadLocalRandomSource as PlatformRandomSource
import app.runtime.PlatformRuntime
import java.io.Serializable

sealed class RandomSource {
    abstract fun nextBounded(bound: Int): Int

    class SerializableRandomSource : RandomSource(), Serializable {
        /**
         * Holds no state, so every instance, including a deserialized one, draws from the same
         * shared active source.
         */
        override fun nextBounded(bound: Int): Int = active.nextBounded(bound)
    }

    companion object {
        val DEFAULT = SerializableRandomSource()

        // Below SDK 34 a per-thread java.util.Random is used, otherwise the platform source
        internal val active: JavaRandomSource = run {
            PlatformRuntime.current
            val sdkVersion = PlatformVersion.Detected.sdkInt
            // A null SDK level also selects the platform source.
            if (sdkVersion != null && sdkVersion < 34) {
                ThreadLocalRandomSource()
            } else {
                PlatformRandomSource()
            }
        }
    }
}
