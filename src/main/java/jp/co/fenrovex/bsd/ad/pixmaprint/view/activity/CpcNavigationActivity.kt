/*
 * Shows the CPC navigation flow in Compose. It starts at the screen named by the SCREEN_ID extra,
 * falling back to SETUP when the extra is missing or fromValue finds no match.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import app.cpc2.AccessTokenHolder
import app.ui.theme.AppTheme

class CpcNavigationActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = getIntent()
        val screenName = intent.getStringExtra("SCREEN_ID")
        val startScreen = if (screenName != null) {
            AccessTokenHolder.fromValue(screenName) ?: AccessTokenHolder.SETUP
        } else {
            AccessTokenHolder.SETUP
        }
        setContent {
            AppTheme { CpcNavigationContent(startScreen)() }
        }
    }
}
