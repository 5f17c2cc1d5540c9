/*
 * Mutable holder for one processing run; each instance gets its own empty map from job ID to
 * preview URIs.
 */
package app.lordatro

import android.net.Uri
import alviren.AlviRenSettings

data class MidaNixProcessContextDto(
    var jobId: String? = null,
    var settings: AlviRenSettings? = null,
    var mhtmlUri: Uri? = null,
    var originalUrl: String? = null,
    val previewUrisByJobId: MutableMap<String, List<Uri>> = mutableMapOf(),
)
