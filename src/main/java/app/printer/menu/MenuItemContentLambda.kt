/*
 * Draws one menu row inside a shared ConstraintLayout scope: a 36 dp icon, the item's bold
 * one-line name, a switch, and, below the name, a column with the description and a tappable text
 * with an icon. invoke() clears the scope and makes four fresh references. Each child is then
 * bound to one of them through a constraint object that is remembered against the references it
 * uses. The caller's trigger state is written at the start. onLayoutChanged runs only if the
 * scope's helpers hash changed during the pass.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.printer.menu

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutScope
import calsatix.TextWithSizedIcon
import calsatix.dpToSp
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

/**
 * Holds everything one row needs. itemModel must be MidaNixUiState.Content, or invoke() throws a
 * ClassCastException at the cast.
 */
class MenuItemContentLambda(
    private val recomposeTrigger: MutableState<Unit>,
    private val layoutScope: ConstraintLayoutScope,
    private val onLayoutChanged: () -> Unit,
    private val itemModel: MidaNixUiState,
    private val switchListener: PrinterFunctionMenuActivity.ToggleFlagAction,
    private val trailingAction: PrinterFunctionMenuActivity.ClearSelectionAction
) {

    @Composable
    operator fun invoke() {
        // Writes the trigger state the caller owns before any layout work starts.
        recomposeTrigger.value = Unit
        // The hash is captured before reset() so that the comparison at the end only sees helper
        // changes made while this row was laid out.
        val helpers: Int = layoutScope.helpersHashCode
        layoutScope.reset()
        // Destructured in order, the references go to icon, name, switch and bottom column.
        val references = layoutScope.createRefs()
        val icon: ConstrainedLayoutReference = references.component1()
        val contentLabel: ConstrainedLayoutReference = references.component2()
        val customSwitch: ConstrainedLayoutReference = references.component3()
        val bottom: ConstrainedLayoutReference = references.component4()
        val state = itemModel as MidaNixUiState.Content
        Image(
            bitmap = state.icon.asImageBitmap(),
            contentDescription = null,
            modifier = with(layoutScope) {
                Modifier.size(36.dp).constrainAs(icon, ParentStartTopConstraints)
            }
        )

        // Keyed on both references, so the constraint object is rebuilt only when the icon or
        // switch reference changes instead of on every recomposition.
        val labelConstraints = remember(icon, customSwitch) {
            BetweenReferencesConstraints(icon, customSwitch)
        }
        val label = state.midaNixName

        Text(
            label,
            modifier = with(layoutScope) { Modifier.constrainAs(contentLabel, labelConstraints) },
            color = colorResource(id = R.color.black),
            fontSize = dpToSp(dpUnit = dimensionResource(id = R.dimen.FontSizeM)),
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // The switch's constraints take the name and icon references and are rebuilt only when
        // either one changes.
        val switchConstraints = remember(contentLabel, icon) {
            PrecedingReferenceConstraints(contentLabel, icon)
        }

        // The switch does not change state.checked itself. Toggles go to switchListener, and the
        // thumb stays on until a new model arrives.
        Switch(
            checked = state.checked,
            onCheckedChange = switchListener,
            modifier = with(layoutScope) { Modifier.constrainAs(customSwitch, switchConstraints) },
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = colorResource(R.color.colorToolTipText),
                checkedTrackAlpha = 1f,
                uncheckedThumbColor = Color.White
            )
        )

        // The column's constraints depend only on the name reference.
        val bottomConstraints = remember(contentLabel) {
            AnchorBelowConstraints(contentLabel)
        }
        Column(
            modifier = with(layoutScope) { Modifier.constrainAs(bottom, bottomConstraints) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                state.description,
                color = colorResource(id = R.color.black),
                fontSize = dpToSp(dpUnit = dimensionResource(id = R.dimen.FontSizeM)),
            )

            // The row's name is passed as the format argument of the string resource. This item is
            // right-aligned within the column, and a tap calls trailingAction.
            TextWithSizedIcon(
                modifier = Modifier
                    .align(Alignment.End),
                text = stringResource(
                    R.string.libAlbum_cutToCV_description,
                    label
                ),
                fontSize = dpToSp(dpUnit = dimensionResource(R.dimen.FontSizeM)),
                iconSize = 24.dp,
                contentPadding = PaddingValues(0.dp),
                onClick = trailingAction
            )
        }

        // layout change listener
        if (helpers != layoutScope.helpersHashCode) {
            // SideEffect runs onLayoutChanged after this composition has been applied, and only on
            // a pass where the helpers hash differs from the value taken before reset().
            SideEffect(onLayoutChanged)
        }
    }
}
