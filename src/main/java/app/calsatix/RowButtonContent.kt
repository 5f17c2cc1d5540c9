/*
 * Wraps a ComposableLambda so it fits the content signature a TextButton row expects, and ignores
 * the RowScope.
 */
package app.calsatix

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda

// Renders the caller-supplied button content inside a TextButton row.
class RowButtonContent(val content: ComposableLambda) : (RowScope, Composer, Int) -> Unit {

    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // When the masked change flags match and the composer is skipping, the content is not run
        // again; otherwise it runs with changed set to 0.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            content.invoke(composer, 0)
        }
    }
}
