/*
 * Holds the arguments of one CheckboxAndText call and repeats that call when invoked as a composer
 * restart block. The file-level suppression lets it call the internal updateChangedFlags.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.calsatix

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density

// Restarts CheckboxAndText with the captured arguments when its scope is recomposed.
class CheckedChangeBlock(
    val checked: Boolean,
    val onCheckedChange: (Boolean)->Unit,
    val density:Density,
    val width: Float,
    val height: Float,
    val color: Color,
    val changed: Int,
): (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, ignored: Int) {
        // The incoming Int is ignored, so each restart reuses the captured flags with bit 1 ORed
        // in.
        CheckboxAndText(checked, onCheckedChange, density, width, height, color, composer, updateChangedFlags(changed or 1))
    }
}
