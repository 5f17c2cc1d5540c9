/*
 * Shows one Wi-Fi navigation dialog at a time for an activity and dismisses it whenever the
 * activity pauses, through a lifecycle observer registered at construction.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import rc.DialogFactory

class WifiNavigationDialogHandler(val activity: Activity) {

    var dialog: AlertDialog? = null

    init {
        // Throws IllegalArgumentException for any other Activity, because the pause observer needs
        // its lifecycle.
        require(activity is AppCompatActivity) {
            "activity should extends AppCompatActivity to observe activity lifecycle"
        }

        // Only pause is observed, so a dialog closed here is not shown again on resume.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                dialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            }
        })
    }

    fun showDialog(): Boolean = showDialogWithListener(null, null)

    fun showDialogWithListener(
        onClickListener: DialogInterface.OnClickListener?,
        onDismissListener: DialogInterface.OnDismissListener?
    ): Boolean {
        // A visible dialog is kept and false returned, while a dismissed one is replaced by a
        // fresh dialog.
        dialog?.let {
            if (it.isShowing) return false
        }

        dialog = DialogFactory.createWifiNavigationDialog(activity, onClickListener, onDismissListener)
        dialog?.show()

        return true
    }
}
