/*
 * Opens the system photo picker on click; the default PickVisualMediaRequest asks for both images
 * and videos.
 */
package app.ui.handlers

import android.view.View
import androidx.activity.result.PickVisualMediaRequest
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PhotoSelectActivity

class PickMediaClickListener(private val activity: PhotoSelectActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.photoPickerLauncher.launch(PickVisualMediaRequest())
    }
}
