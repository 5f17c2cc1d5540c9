/*
 * Starts a composable at the preceding reference's end and links its end to the parent's end. Its
 * top and bottom follow a separate alignment reference, which aligns it vertically with that
 * reference.
 */
package app.printer.menu

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class PrecedingReferenceConstraints(
    val precedingReference: ConstrainedLayoutReference,
    val alignReference: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(precedingReference.end)
        scope.top.linkTo(alignReference.top)
        scope.bottom.linkTo(alignReference.bottom)
        scope.end.linkTo(scope.parent.end)
    }
}
