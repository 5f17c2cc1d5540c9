/*
 * Draws a checkbox, a spacer and a bold label taken from the show_terms string resource, all in
 * one vertically centred row. The caller owns the checked state. Taps on the box and taps on the
 * label both report through the same onCheckedChange callback, so the caller must pass the new
 * value back in as checked for the row to change.
 */
package app.calsatix

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * The default textSize converts the large_text dimension from dp to sp using the given density, so
 * it follows whatever density the caller passes.
 */
@Composable
fun CheckboxAndText(
checked: Boolean,
onCheckedChange: (Boolean) -> Unit,
density: Density = LocalDensity.current,
checkboxPadding: Dp = 8.dp,
checkboxSize: Dp = 24.dp,
textSize: TextUnit = with(density) { dimensionResource(R.dimen.large_text).toSp() }
) {

// A tap on the label calls onCheckedChange with the negation of checked. For example, when checked
// is false it requests true, just as a tap on the box does.
Row(
verticalAlignment = Alignment.CenterVertically,
horizontalArrangement = Arrangement.Start,
content={
Checkbox(
checked=checked,
onCheckedChange = onCheckedChange,
enabled = true,
modifier=Modifier.size(checkboxSize),
colors = CheckboxDefaults.colors(
checkedColor = colorResource(R.color.bright)
)
)
Spacer(modifier = Modifier.width(checkboxPadding))
Text(
text = stringResource(R.string.show_terms),
modifier=Modifier.clickable {onCheckedChange(!checked)},
color=colorResource(R.color.gray_white),
fontSize = textSize,
fontWeight=FontWeight.Bold)
}
)
}
