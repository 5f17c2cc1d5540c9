/*
 * Turns one CpcNavigationViewModel UiEvent into a side effect: finishing the activity, starting
 * AbpActivity through the result launcher with situation extras, or opening a URL in the browser.
 * Every branch passes the event to removeEvent. On devices with the ARC feature, a
 * CpcDelayedAction posted to the main looper calls back into the view model a second after the
 * browser opens.
 */
package app.cpc.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import arc.network.ArcSystemUtils
import app.printer.ui.BrowserLauncher
import app.viewmodel2.CpcNavigationViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ToolbarActivity

/**
 * Handles a UiEvent from CpcNavigationViewModel: removes the event and triggers the
 * matching action (starting AbpActivity, launching the browser or finishing the activity).
 */
fun CpcNavigationEffect(
    state: CpcNavigationViewModel.UiEvent,
    viewModel: CpcNavigationViewModel,
    context: Context,
    activityResultLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    activity: ToolbarActivity?,
) {
    when (state) {
        // Only this branch runs its action before removeEvent.
        CpcNavigationViewModel.UiEvent.AbpSendSuccess -> {
            viewModel.onStartRenneRiaClick()
            viewModel.removeEvent(state)
        }
        // Both events share this branch. With a null activity, the only effect is that the event
        // is removed.
        CpcNavigationViewModel.UiEvent.GoApplicationTop,
        CpcNavigationViewModel.UiEvent.OpenServiceNavigation,
        -> {
            // Finish the current activity
            viewModel.removeEvent(state)
            activity?.finish()
        }

        CpcNavigationViewModel.UiEvent.OpenAbpActivityForPPUpdate -> {
            viewModel.removeEvent(state)
            // The two AbpActivity branches differ only in the ABP_SITUATION extra. ABP_LAUNCH is
            // the same in both, and the result comes back through activityResultLauncher.
            val intent = Intent().apply {
                setClass(context, AbpActivity::class.java)
                putExtra("ABP_SITUATION", "ABP_PP_UPDATE")
                putExtra("ABP_LAUNCH", "ABP_EXECUTING_FUNCTION_CPC_NAVIGATION")
            }
            activityResultLauncher.launch(intent)
        }

        CpcNavigationViewModel.UiEvent.OpenAbpActivityForNotPPUpdate -> {
            viewModel.removeEvent(state)
            val intent = Intent().apply {
                setClass(context, AbpActivity::class.java)
                putExtra("ABP_SITUATION", "ABP_PP_NOT_UPDATE")
                putExtra("ABP_LAUNCH", "ABP_EXECUTING_FUNCTION_CPC_NAVIGATION")
            }
            activityResultLauncher.launch(intent)
        }

        is CpcNavigationViewModel.UiEvent.GetRenneRiaPageUrlSuccess -> {
            // The URL is read before removeEvent. If the activity is null, the event is dropped
            // and nothing is opened.
            val url = state.url
            viewModel.removeEvent(state)
            if (activity != null) {
                BrowserLauncher(activity).launchBrowser(Uri.parse(url))
                // Only with the ARC feature: after 1000 ms on the main thread, CpcDelayedAction
                // kind 0 calls onNavigated(true). Without the feature, this branch never calls
                // onNavigated.
                if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                        CpcDelayedAction(viewModel, 0),
                        1000
                    )
                }
            }
        }
    }
}
