/*
 * On a dialog click, opens the Wi-Fi settings intent from SettingsIntents, or finishes the
 * activity when that lookup returns null.
 */
package app.printer.select2

import android.content.DialogInterface
import app.settings.SettingsIntents
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Opens Wi-Fi settings, or finishes the activity when no settings intent is available.
 */
class OpenSettingsClickListener(private val fragment: SelectFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val activity = fragment.requireActivity()
        val context = activity.applicationContext
        val intent = SettingsIntents.wifiSettingsIntent(context)
        if (intent == null) {
            val act = fragment.requireActivity()
            act.finish()
            return
        }
        // The flag is set before startActivity, so it is already true when the settings screen
        // takes over.
        fragment.resumeFlowPending = true
        fragment.startActivity(intent)
    }
}
