/*
 * Asks the user to open another app's store page. It inflates a layout whose message has a second
 * string formatted into it. The positive button is handled by LaunchCcListener, and the negative
 * button has no listener, so it only closes the dialog.
 */
package app.dialog3

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsLogger
import app.printer.select2.BaseDialogFragment
import app.dialog.AlertDialogBuilder

class LaunchCcDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()

        // Logged on every onCreateDialog call, so a recreated dialog logs the screen view again.
        AnalyticsLogger.logScreenView("LaunchCC")

        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent because the dialog supplies the container.
        val view = inflater.inflate(R.layout.dialog_launchcc, null)
        val tvMessage = view.requireViewById<TextView>(R.id.TextMessage)
        val message = String.format(
            activity.getString(R.string.DS_ABOUT_552_S),
            activity.getString(R.string.DS_Global0028)
        )
        tvMessage.text = message

        val dialog: AlertDialog =
            AlertDialogBuilder(activity)
                .setPositiveButton(
                    R.string.DS_Global0301,
                    LaunchCcListener(this, activity)
                )
                .setNegativeButton(
                    R.string.DS_Global0302,
                    null
                )
                .create()

        // The view is set on the already created dialog, which accepts it because the dialog
        // hasn't been shown yet.
        dialog.setView(view)
        return dialog
    }

    /**
     * Nested view model whose event LaunchCcListener posts after the store page opens.
     */
    class LaunchCcViewModel : ViewModel() {
        /**
         * A Void? value carries no data, so observers react only to the emission, which is always
         * null.
         */
        val event = MutableLiveData<Void?>()
        /**
         * eventLiveData is the same mutable object as event, not a read-only view.
         */
        val eventLiveData = event
    }
}
