/*
 * Collects the file URIs for a print request job and passes them to EulaActivity on the main
 * thread. The job's cached file list is read under PrintSettingsStore.LOCK. If there is no job id
 * or no cached files, the temp directory is scanned for matching files. Those files are sorted and
 * turned into FileProvider content URIs.
 */
package app.eula

import android.net.Uri
import androidx.core.content.FileProvider
import app.lordatro.PrintSettingsStore
import app.media.AppStorage
import app.viewmodel2.EulaActivityViewModel.EulaEventsHandler
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SharedFileUriCollector(
    private val request: EulaEventsHandler.RequestJob,
    private val activity: EulaActivity,
) {
    suspend fun collect() {
        val jobId = request.jobId
        val sharedUris = if (jobId.isNullOrBlank()) {
            null
        } else {
            synchronized(PrintSettingsStore.LOCK) {
                // The list is copied while the lock is held, so later changes to the cache cannot
                // alter it.
                PrintSettingsStore.state.previewCache[jobId]?.let { ArrayList(it) }
            }
        }
        // Fall back to the temp files when the job has no registered files
        val fileUris = sharedUris?.takeIf { it.isNotEmpty() }?.let { ArrayList(it) }
            ?: scanTempUris(activity, "")

        // collect may run off the main thread, but the activity callback is switched to Main.
        withContext(Dispatchers.Main) {
            EulaActivity.onSharedFilesCollected(
                activity,
                fileUris,
                request.mode,
                request.jobId,
                request.printerName,
                request.jobName,
                synchronized(PrintSettingsStore.LOCK) {
                    // outputUri is read under the same lock that guards the preview cache.
                    PrintSettingsStore.state.outputUri
                },
            )
        }
    }

    private fun scanTempUris(activity: EulaActivity, prefix: String): ArrayList<Uri> {
        val tempDir = File(AppStorage.tempDir)
        if (!tempDir.isDirectory) {
            return ArrayList()
        }
        // With the empty prefix passed by collect, every file whose name starts with "temp_"
        // matches.
        val namePrefix = "temp_$prefix"
        val files = tempDir.listFiles()?.filter { it.isFile && it.name.startsWith(namePrefix) }
            ?.sortedWith(FileNameComparator()) ?: return ArrayList()
        return files.map { file ->
            FileProvider.getUriForFile(
                activity.applicationContext,
                "jp.co.fenrovex.bsd.ad.pixmaprint.fileprovider",
                file,
            )
        }.let { ArrayList(it) }
    }
}
