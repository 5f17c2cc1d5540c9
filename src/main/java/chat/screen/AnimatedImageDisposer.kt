/*
 * Effect result for a Compose DisposableEffect. When the effect leaves composition, it stops the
 * captured AnimatedImageDrawable.
 */
package chat.screen

import android.graphics.drawable.AnimatedImageDrawable
import androidx.compose.runtime.DisposableEffectResult

class `AnimatedImageDisposer`(
    val `$drawable`: AnimatedImageDrawable
) : DisposableEffectResult {
    override fun dispose() {
        `$drawable`.stop()
    }
}
