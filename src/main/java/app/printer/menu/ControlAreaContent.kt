/*
 * Stores the arguments of a CvControlArea call so that the call can be run again with a new
 * Composer. invoke passes the stored state, the modifier and the four activity actions through
 * unchanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.printer.menu

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

class ControlAreaContent(
    val controlAreaState: MidaNixUiState,
    val modifier: Modifier,
    val toggleFlagAction: PrinterFunctionMenuActivity.ToggleFlagAction,
    val clearSelectionAction: PrinterFunctionMenuActivity.ClearSelectionAction,
    val selectAllAction: PrinterFunctionMenuActivity.SelectAllAction,
    val agreementCheckAction: PrinterFunctionMenuActivity.AgreementCheckAction,
    val changedFlags: Int
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {

        // The changed parameter is ignored here. The call instead receives the stored changedFlags
        // with its lowest bit set, passed through updateChangedFlags.
        CvControlArea(
            controlAreaState,
            modifier,
            toggleFlagAction,
            clearSelectionAction,
            selectAllAction,
            agreementCheckAction,
            composer,
            updateChangedFlags(changedFlags or 1)
        )
    }
}
