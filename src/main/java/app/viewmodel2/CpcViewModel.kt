/*
 * Holds the state for downloading a content file and handing it on to printing. The state is a
 * StateFlow of UiState, whose events list carries progress, error and print-start events. A
 * repository is built from the download directory and printer given to the constructor. download
 * starts the work in viewModelScope, so it ends when the ViewModel is cleared, and the nested
 * factory builds the ViewModel with those two arguments.
 */
package app.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.renneria.cpc.DownloadDirectory
import printer.Printer
import jp.co.fenrovex.bsd.ad.pixmaprint.application.cpc.CreativeParkRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.File

class CpcViewModel(
    appContext: DownloadDirectory,
    printerProvider: Printer,
) : ViewModel() {
    val mutableState = MutableStateFlow(UiState())
    val state = mutableState

    internal val cpcRepository = CreativeParkRepository(appContext, printerProvider)

    /**
     * Holds only the latest download; each download call replaces it without cancelling a job
     * already stored here.
     */
    var job: Job? = null

    /** Downloads the contents and queues its events; job is kept so the screen can cancel it. */
    fun download(contentsId: String, fileId: String) {
        job = viewModelScope.launch { ContentsDownloadContinuation(this@CpcViewModel, contentsId, fileId).run() }
    }

    data class UiState(
        val events: List<Event> = emptyList(),
        val isDownloading: Boolean = false,
    )

    sealed class Event {
        data object ShowProgress : Event()
        data object DismissProgress : Event()
        data object ConnectionError : Event()
        data object Failure : Event()
        /**
         * Carries the downloaded file to print as a document; StartImgPrint is the image
         * counterpart.
         */
        data class StartDocPrint(val filePath: File) : Event()
        data class StartImgPrint(val filePath: File) : Event()
    }

    class CpcViewModelFactory(
        val appContext: DownloadDirectory,
        val printerProvider: Printer
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CpcViewModel(appContext = appContext, printerProvider = printerProvider) as T
        }
    }
}
