/*
 * Starts a composable at the anchor's start and places it 4 dp below the anchor's bottom. Its end
 * is linked to the parent's end, and its width stretches to fill that horizontal span.
 */
package app.printer.menu

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class AnchorBelowConstraints(
    val anchorReference: ConstrainedLayoutReference,
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(anchorReference.start)
        scope.top.linkTo(anchorReference.bottom, 4.dp)
        scope.end.linkTo(scope.parent.end)
        scope.width = Dimension.fillToConstraints
    }
}
