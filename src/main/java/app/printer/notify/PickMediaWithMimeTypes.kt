/*
 * Photo picker contract that selects up to maxItems visual media and adds the MIME type list from
 * MimeTypes.getImageExtensions() to the picker intent.
 */
package app.printer.notify

import android.content.Context
import android.content.Intent
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.internal.StabilityInferred
import app.media.MimeTypes

@StabilityInferred(parameters = 1)
class PickMediaWithMimeTypes(maxItems: Int) : ActivityResultContracts.PickMultipleVisualMedia(maxItems) {
    override fun createIntent(context: Context, input: PickVisualMediaRequest): Intent {
        return super.createIntent(context, input).apply {
            val extra = MimeTypes.getImageExtensions()
            // The extra is set even when getImageExtensions() returns null, and then a null array
            // is stored under EXTRA_MIME_TYPES.
            putExtra(Intent.EXTRA_MIME_TYPES, extra?.toTypedArray())
        }
    }
}
