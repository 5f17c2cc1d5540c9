@file:JvmName("DrawSizes")

package app.printer3

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawContext

/** Sets the size from its packed form; Java callers cannot reach the size setter of a value class. */
fun setPackedSize(drawContext: DrawContext, size: Long) {
    drawContext.size = Size(Float.fromBits((size shr 32).toInt()), Float.fromBits((size and 0xFFFFFFFFL).toInt()))
}
