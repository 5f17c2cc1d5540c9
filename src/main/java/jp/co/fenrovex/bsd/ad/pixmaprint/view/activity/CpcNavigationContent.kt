/*
 * Renders NavGraph with the application context from MyApplication, held in a local named mode,
 * and the access-token holder given to the constructor.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import androidx.compose.runtime.Composable
import app.cpc2.AccessTokenHolder
import app.ui.handlers.CpcNavigationGraph.NavGraph
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

class CpcNavigationContent(private val viewModel: AccessTokenHolder) {
    @Composable
    operator fun invoke() {
        val mode = MyApplication.getAppContext()
        NavGraph(
            mode,
            viewModel
        )
    }
}
