/*
 * Puts a composable 8 dp after the start reference's end and 8 dp before the end reference's
 * start, with its width filling the gap. Its top and bottom are linked to the start reference,
 * which aligns it vertically with that reference.
 */
package app.printer.menu

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class BetweenReferencesConstraints(
    val startReference: ConstrainedLayoutReference,
    val endReference: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(startReference.end, margin = 8.dp)
        scope.top.linkTo(startReference.top)
        scope.bottom.linkTo(startReference.bottom)

        scope.end.linkTo(endReference.start, margin = 8.dp)

        scope.width = Dimension.fillToConstraints
    }
}
