/*
 * Holds startup flags and two no-value LiveData signals, and turns the app-info download into a
 * suspending call. awaitAppInfo suspends until its continuation is resumed. On ARC devices with a
 * supported version it resumes at once with null. Otherwise it first writes two preference values.
 * It then starts AppInfoDownloader on a new thread, with the continuation handed to
 * AppInfoCallbackTask inside a ResumeHolder.
 */
package app.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.callback.AppInfoCallbackTask
import app.agreement.PrivacyPolicyVersionCheckService
import app.printer.select2.ResumeHolder
import appinfo.AppInfoDownloader
import appinfo.AppInfoService
import arc.network.ArcSystemUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import printer.registration.PrinterRegistrar
import request.ServiceProvider
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class CloudAppInfoViewModel(
    private val appInfoService: AppInfoService,
    val mPrinterManagerApplicationService: PrinterRegistrar,
) : ViewModel() {

    sealed class StartupState {
        object Idle : StartupState()
        object Pending : StartupState()
        object Ready : StartupState()
    }

    val statusHolder = PrivacyPolicyVersionCheckService()

    val showLiveData = MutableLiveData<Void?>()
    val showLiveDataView: LiveData<Void?> = showLiveData
    val cloudUpdateLiveData = MutableLiveData<Void?>()
    val cloudUpdateLiveDataView: LiveData<Void?> = cloudUpdateLiveData

    var state: StartupState = StartupState.Idle

    var checkedOnce: Boolean = false

    suspend fun awaitAppInfo(): Any? = suspendCancellableCoroutine<Any?> { cont ->
        // No download on ARC devices with a supported version
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext()) && ServiceProvider.isVersionSupported()) {
            // Resumes with null without writing preferences or starting a thread.
            cont.resume(null)
        } else {
            val repository = appInfoService.cloudSaver
            val store = repository.preferenceStore
            // Both keys are written before the thread starts, so they are in place before any
            // download work runs.
            store.put(0, "app_info_cloud.show")
            store.put(Int.MAX_VALUE, "app_info_cloud.min_version_code")
            val task = AppInfoCallbackTask(appInfoService, ResumeHolder(cont))
            val downloadManager = appInfoService.cloudSaver.cloudApi
            val thread = Thread(AppInfoDownloader(downloadManager, task))
            // The thread is recorded on the API object before it starts, so the reference is
            // already there once the download begins.
            downloadManager.thread = thread
            thread.start()
        }
    }
}
