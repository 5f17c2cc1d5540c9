/*
 * Composable toolbar icon that draws the ic_back drawable, tinted with the captured colour, with
 * 閉じる as its accessibility content description.
 */
package chat.screen

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class `ToolbarBackIconLambda`(
    val `$tintColor`: Color
) {
    @Composable
    fun invoke() {
        Icon(
            painter = painterResource(id = R.drawable.ic_back),
            contentDescription = "閉じる",
            tint = `$tintColor`
        )
    }
}
