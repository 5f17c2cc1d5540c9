/*
 * Positive-button handler that asks the hosting PrinterConnectActivity to open a store details
 * page tagged "LaunchCC". Only when that succeeds does it post a null event to LaunchCcViewModel
 * scoped to the given activity.
 */
package app.dialog3

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

class LaunchCcListener(
    private val fragment: LaunchCcDialogFragment,
    private val activity: FragmentActivity,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val receiver = fragment.activity
        // Any other host, or a detached fragment whose activity is null, ends in an
        // IllegalStateException.
        if (receiver !is PrinterConnectActivity) {
            throw IllegalStateException("unknown activity is attached.")
        }
        try {
            receiver.openIntent(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=jp.co.fenrovex.ic.cameraconnect")
                ),
                "LaunchCC"
            )
        } catch (e: ActivityNotFoundException) {
            // The exception text is discarded. When nothing can handle the market link, the click
            // ends without posting the event.
            e.toString()
            return
        }
        // postValue hands the value to the main thread, so observers see it after this click
        // returns.
        ViewModelProvider(activity).get(LaunchCcDialogFragment.LaunchCcViewModel::class.java).event.postValue(null)
    }
}
