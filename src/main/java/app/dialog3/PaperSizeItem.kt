/*
 * Renders one row of the paper size list, with a radio button, a bold label and a divider below
 * it. It implements the composable item-content function type, so an instance can be handed to the
 * list as the content for each position. Each row turns its list position into an index in
 * paperSizes, and reads and writes that index in the shared selection state.
 */
package app.dialog3

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.calsatix.dpToSp

internal class PaperSizeItem(
    private val visibleIndices: List<Int>,
    private val paperSizes: List<String>,
    private val selectedIndexState: MutableState<Int?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        itemIndex: Int
    ) {
        // The list position maps through visibleIndices to the index in paperSizes.
        val headIndex = visibleIndices[itemIndex]
        // For example, with visibleIndices = [2, 5] and itemIndex 1, headIndex is 5 and the label
        // is paperSizes[5]. Every entry of visibleIndices must be a valid index into paperSizes.
        val label = paperSizes[headIndex]
        // Both the whole row and the radio button write headIndex into the shared state, so a tap
        // anywhere on the row selects it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = AssignIntStateAction(headIndex, selectedIndexState))
                .padding(horizontal = 4.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The comparison uses headIndex, so the state holds paperSizes indices, not list
            // positions. Exactly one row shows as selected, or none while the state is null.
            RadioButton(
                selected = selectedIndexState.value == headIndex,
                onClick = AssignIntStateCopyAction(headIndex, selectedIndexState),
                colors = RadioButtonDefaults.colors(
                    selectedColor = MaterialTheme.colors.secondaryVariant
                )
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = label,
                color = colorResource(id = R.color.dark_black),
                fontSize = dpToSp(dimensionResource(id = R.dimen.text_size_4)),
                fontWeight = FontWeight.Bold
            )
        }
        // The divider sits outside the Row, so it follows every item, including the last one.
        Divider(color = colorResource(id = R.color.general_divider_color), thickness = 1.dp)
    }
}
