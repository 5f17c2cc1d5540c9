/*
 * Wraps a composable lambda and calls it when invoked as a RowScope extension.
 */
package app.calsatix

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

class TextButtonContent2(
    val content: @Composable () -> Unit
) {
    @Composable
    fun RowScope.invoke(): Unit {
        content()
    }
}
