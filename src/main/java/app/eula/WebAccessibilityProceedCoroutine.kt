/*
 * Drives MhtmlSaveFlowCoroutine over a web view and passes what it emits to EulaActivity.
 * proceedAfterWebAccessibilityAllowed prepares the view model, takes the activity's archiver and
 * builds a callback flow around the save run. It keeps only view-model State values and hands them
 * to WebArchiveCollector. Progress values move the activity's progress, Done sets it to 100 and
 * finishes with uri2, and an error finishes with null instead of uri2.
 */
package app.eula

import android.net.Uri
import android.webkit.WebView
import app.viewmodel2.EulaActivityViewModel
import app.viewmodel2.MhtmlSaveFlowCoroutine
import app.webarchive.MhtmlArchiver
import java.util.Objects
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filterIsInstance

object WebAccessibilityProceedCoroutine {

    suspend fun proceedAfterWebAccessibilityAllowed(
        activity: EulaActivity,
        webView: WebView,
        model: String?,
        uri2: Uri,
        uriList: ArrayList<Uri>
    ) {
        activity.obtainViewModel()
        val archiver = activity.mhtmlArchiver
        // A null model is passed on as an empty string; collect returns only once the flow has
        // ended.
        callbackFlow<Any> { MhtmlSaveFlowCoroutine(this, archiver, webView, model ?: "", uri2).run() }
            .filterIsInstance<EulaActivityViewModel.State>()
            .collect(WebArchiveCollector(activity, uriList, uri2))
    }

    class WebArchiveCollector(
        private val activity: EulaActivity,
        private val uriList: java.util.ArrayList<Uri>,
        private val uri2: Uri?
    ) : FlowCollector<EulaActivityViewModel.State> {

        /**
         * Values arrive in emission order, so the final progress comes before the finishing call.
         */
        override suspend fun emit(value: EulaActivityViewModel.State) {
            when (value) {
                is EulaActivityViewModel.State.Progress -> {
                    val progressState = value.progress
                    activity.updateProgress(progressState.value)
                }
                EulaActivityViewModel.State.Done -> {
                    val stage = MhtmlArchiver.Stage.FINISH_PREFETCH_CSS
                    activity.updateProgress(100)
                    activity.onArchiveFinished(uriList, uri2)
                }
                is EulaActivityViewModel.State.PrintErrorWrapper -> {
                    val throwable = value.error
                    Objects.toString(throwable)
                    // The same uriList is passed on error, but the second argument is null instead
                    // of uri2.
                    activity.onArchiveFinished(uriList, null)
                }
            }
        }
    }
}
