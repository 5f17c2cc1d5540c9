package rd

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import app.settings.SettingsIntents
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * Builds the Wi-Fi navigation dialog: it tells that Wi-Fi is off and leads to the system Wi-Fi
 * settings.
 */
object AlertDialogHelper {

    /**
     * The settings button runs [listener] when one is given; without one it opens the Wi-Fi
     * settings, when the system has a screen for them.
     */
    @JvmStatic
    fun createDialog(activity: Activity, listener: DialogInterface.OnClickListener?): AlertDialog =
        AlertDialog.Builder(activity)
            .setMessage(R.string.wifi_navigation_message)
            .setPositiveButton(R.string.label_wifi_setting, listener ?: DialogInterface.OnClickListener { _, _ ->
                SettingsIntents.wifiSettingsIntent(activity)?.let { activity.startActivity(it) }
            })
            .setNegativeButton(R.string.cancel, null)
            .create()
}
