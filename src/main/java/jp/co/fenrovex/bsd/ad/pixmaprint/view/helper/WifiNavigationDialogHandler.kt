package jp.co.fenrovex.bsd.ad.pixmaprint.view.helper

import android.app.Activity
import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import rd.AlertDialogHelper

/**
 * Helper class that handles showing the Wi-Fi navigation dialog and dismissing it when the activity pauses
 */
class WifiNavigationDialogHandler(private val activity: Activity) {
    init {
        // Make sure the activity is an AppCompatActivity
        if (activity !is AppCompatActivity) {
            // Throwing here makes construction fail outright, since the observer below needs the
            // activity's lifecycle.
            throw IllegalArgumentException(
                "activity should extends AppCompatActivity to observe activity lifecycle"
            )
        }

        // Dismiss dialog on PAUSE
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                dialog?.takeIf { it.isShowing }?.dismiss()
            }
        })
    }

    /**
     * This is set after the init block runs, which is harmless because the observer reads it only
     * on pause.
     */
    private var dialog: AlertDialog? = null

    /**
     * Shows the Wi-Fi navigation dialog unless one is already showing
     */
    fun showDialog() {
        // Show Wifi Navigation
        if (dialog == null || dialog?.isShowing == false) {
            // A dismissed dialog is never reused; a fresh one replaces the old reference.
            dialog = AlertDialogHelper.createDialog(activity, null)
            dialog?.show()
        }
    }
}
