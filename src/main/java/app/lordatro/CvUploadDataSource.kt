/*
 * Reads content URIs fully into CvUploadData byte payloads on the IO dispatcher. There is one
 * MHTML document, and a list of preview images that are read concurrently. A URI that cannot be
 * opened raises IOException.
 */
package app.lordatro

import android.content.Context
import android.net.Uri
import alviren.CvUploadData
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

class CvUploadDataSource(
    private val context: Context,
    private val mhtmlUri: Uri,
    private val previewUris: List<Uri>
) {
    suspend fun loadMhtmlUploadData(): CvUploadData =
        withContext(Dispatchers.IO) {
            // openInputStream returning null becomes an IOException. The whole stream is held in
            // memory.
            context.contentResolver.openInputStream(mhtmlUri)?.use { input ->
                CvUploadData(data = input.readBytes())
            } ?: throw IOException("Failed to read MHTML")
        }

    suspend fun loadPreviewUploadData(): List<CvUploadData> =
        withContext(Dispatchers.IO) {
            // At most three previews are read at the same time.
            val semaphore = Semaphore(3)
            // One async call starts per URI, and awaitAll returns the results in the same order as
            // previewUris. If any read fails, the failure is rethrown and the sibling reads are
            // cancelled. An empty list gives an empty result.
            previewUris.map { uri ->
                async {
                    semaphore.withPermit {
                        context.contentResolver.openInputStream(uri)?.use { input ->
                            CvUploadData(data = input.readBytes())
                        } ?: throw IOException("Failed to open preview JPEG: $uri")
                    }
                }
            }.awaitAll()
        }
}
