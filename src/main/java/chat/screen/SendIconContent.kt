/*
 * Draws the chatbot send button's icon, choosing the enabled or disabled drawable from the flag.
 */
package chat.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * Send-button icon; the drawable depends on [enabled]. Drawn at 56.dp without tint.
 */
@Composable
fun SendIconContent(enabled: Boolean) {
    val icon = painterResource(
        id = if (enabled) {
            R.drawable.ic_chatbot_send
        } else {
            R.drawable.ic_chatbot_send_disabled
        },
    )
    // Color.Unspecified applies no tint, so the drawable keeps its own colors; the string literal
    // is the content description for accessibility services.
    Icon(icon, "送信", Modifier.size(56.dp), Color.Unspecified)
}
