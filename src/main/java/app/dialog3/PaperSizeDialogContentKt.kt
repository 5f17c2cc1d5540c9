/*
 * Composes the paper size dialog body: a title and message, a scrolling list of paperSizes between
 * two dividers, and an OK button. The selected index lives in one MutableState created here. That
 * same state object goes to both the list content and the OK action, so a row click and the button
 * see the same selection. The button stays disabled until some index is selected.
 */
package app.dialog3

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.calsatix.alertDialogPositiveButton
import app.calsatix.dpToSp

@Composable
public fun PaperSizeDialogContent(
    paperSizes: List<String>,
    selectedSize: Int?,
    onOkClick: Function1<Int, Unit>
) {
    // remember has no key, so selectedSize only seeds the state on first composition. A later
    // selectedSize passed by the caller does not replace a selection already held.
    val selectedIndexState = remember { mutableStateOf(selectedSize) }
    Column(
        modifier = Modifier
            .padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 12.dp)
            .wrapContentHeight()
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(id = R.string.paper_size_dialog_title),
            modifier = Modifier.padding(bottom = 8.dp),
            color = colorResource(id = R.color.dark_black),
            fontSize = dpToSp(dimensionResource(id = R.dimen.text_size_5)),
            fontWeight = FontWeight.Bold
        )
        Text(
            text = stringResource(id = R.string.paper_size_dialog_message),
            modifier = Modifier.padding(bottom = 16.dp),
            color = colorResource(id = R.color.dark_black),
            fontSize = dpToSp(dimensionResource(id = R.dimen.text_size_4))
        )
        Divider(
            modifier = Modifier.fillMaxWidth(),
            color = colorResource(id = R.color.general_divider_color),
            thickness = 1.dp
        )
        // Because the weight does not force filling, the list takes only the height it needs, up
        // to 360dp. It shrinks when space is short, so the dividers and OK button below stay laid
        // out.
        Box(
            modifier = Modifier
                .weight(1f, fill = false)
                .heightIn(max = 360.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Supplying null removes the overscroll effect for the list inside this scope only.
            CompositionLocalProvider(LocalOverscrollFactory provides null) {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    content = PaperSizeListContent(paperSizes, selectedIndexState)
                )
            }
        }
        Divider(
            modifier = Modifier.fillMaxWidth(),
            color = colorResource(id = R.color.general_divider_color),
            thickness = 1.dp
        )
        val positiveText = String.format(stringResource(id = R.string.ok_button))
        val positiveTextSp = dpToSp(dimensionResource(id = R.dimen.text_size_4))
        // With selectedSize null and no row tapped yet, this is false and the OK button is
        // disabled. After a tap sets an index, for example 0, it becomes true.
        val buttonEnabled = selectedIndexState.value != null
        val buttonModifier = Modifier.padding(top = 12.dp)
        // The action receives the state holder itself rather than its current value. It is
        // therefore rebuilt only when onOkClick changes, not on every selection change.
        val okAction = remember(onOkClick) {
            SelectedIndexOkAction(selectedIndexState, onOkClick)
        }
        alertDialogPositiveButton(
            text = positiveText,
            fontSize = positiveTextSp,
            enabled = buttonEnabled,
            modifier = buttonModifier,
            onClick = okAction
        )
    }
}
