/*
 * Shows a one-button guide message and logs a PhotoAlbumsGuideCC screen view each time the dialog
 * is built. Its OK button goes to PhotoAlbumsGuideListener. That listener posts a null event to
 * the nested view model fetched from the activity, so observers there learn the button was tapped.
 */
package app.dialog3

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsLogger
import app.printer.select2.BaseDialogFragment
import app.dialog.AlertDialogBuilder

class PhotoAlbumsGuideDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        AnalyticsLogger.logScreenView("PhotoAlbumsGuideCC")

        val dialog: AlertDialog = AlertDialogBuilder(activity)
            .setMessage(R.string.DS_27_5012)
            .setPositiveButton(R.string.DS_OK, PhotoAlbumsGuideListener(this))
            .create()
        return dialog
    }

    class PhotoAlbumsGuideViewModel : ViewModel() {
        /**
         * Void? means every emission is null and only its arrival matters.
         */
        val event = MutableLiveData<Void?>()
        val eventLiveData = event
    }
}
