/*
 * Measures and places the children of a constraint layout through a Measurer2. performMeasure
 * fills the placeables map with each child's Placeable and returns the overall size. The layout
 * block then places those same placeables with performLayout. Both states are read during
 * measurement, so a change to either one causes measurement to run again.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")
package app.printer.menu

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

class ConstraintMeasurePolicy(
    val firstState: MutableState<*>,
    val measurer: Measurer2,
    val constraintSet: ConstraintSetForInlineDsl,
    val secondState: MutableState<*>
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // A new map is built on each pass, and performLayout reads the entries that performMeasure
        // stored in this pass.
        val placeables = mutableMapOf<Measurable, Placeable>()
        // Read so that the measurement is invalidated when these states change
        firstState.value
        val size = measurer.performMeasure(constraints, layoutDirection, constraintSet, measurables, placeables, 257)
        secondState.value

        return layout(size.width, size.height) {
            with(measurer) {
                performLayout(measurables, placeables)
            }
        }
    }
}
