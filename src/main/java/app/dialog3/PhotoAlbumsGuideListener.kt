/*
 * OK-button handler that posts a null event to PhotoAlbumsGuideViewModel scoped to the fragment's
 * activity.
 */
package app.dialog3

import android.content.DialogInterface
import androidx.lifecycle.ViewModelProvider

class PhotoAlbumsGuideListener(
    private val fragment: PhotoAlbumsGuideDialogFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // requireActivity throws if the fragment is no longer attached when the click arrives.
        val activity = fragment.requireActivity()
        ViewModelProvider(activity).get(PhotoAlbumsGuideDialogFragment.PhotoAlbumsGuideViewModel::class.java).event.postValue(null)
    }
}
