package app.printer.menu

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * The CV tool row of the printer menu: with a tool, its icon, name, switch (onToggle) and
 * description, a link to the tool's page (onLearnMore) and to the CV introduction (onAbout);
 * without one, a link that opens the CV setting or its agreement (onSetting).
 */
@Composable
fun CvControlArea(
    state: MidaNixUiState,
    modifier: Modifier?,
    onToggle: (Boolean) -> Unit,
    onLearnMore: () -> Unit,
    onAbout: () -> Unit,
    onSetting: () -> Unit
) {
    Column(modifier ?: Modifier) {
        when (state) {
            MidaNixUiState.Unavailable -> TextButton(onClick = onSetting) {
                Text(stringResource(R.string.notice_title_midanix))
            }
            is MidaNixUiState.Content -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(bitmap = state.icon.asImageBitmap(), contentDescription = null, modifier = Modifier.size(36.dp))
                    Text(state.midaNixName, modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis, maxLines = 1)
                    Switch(checked = state.checked, onCheckedChange = onToggle)
                }
                Text(state.description)
                TextButton(onClick = onLearnMore) {
                    Text(stringResource(R.string.libAlbum_cutToCV_description, state.midaNixName))
                }
                TextButton(onClick = onAbout) { Text(stringResource(R.string.gl_About)) }
            }
        }
    }
}
