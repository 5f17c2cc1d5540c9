/*
 * Pins a composable's start and top to the parent's start and top, which places it in the parent's
 * top-start corner.
 */
package app.printer.menu

import androidx.constraintlayout.compose.ConstrainScope

object ParentStartTopConstraints : Function1<ConstrainScope, Unit> {

    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.top.linkTo(scope.parent.top)
    }
}
