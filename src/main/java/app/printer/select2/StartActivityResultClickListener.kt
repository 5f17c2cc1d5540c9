/*
 * Sets wifiSettingPending on the fragment, then starts the Wi-Fi settings intent for a result with
 * request code 7. The result returns to the fragment's onActivityResult with that same code.
 */
package app.printer.select2

import android.content.DialogInterface
import app.settings.SettingsIntents
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Launches Wi-Fi settings for a result.
 */
class StartActivityResultClickListener(private val fragment: SelectFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.wifiSettingPending = true
        val activity = fragment.requireActivity()
        val context = activity.applicationContext
        val intent = SettingsIntents.wifiSettingsIntent(context)
        fragment.startActivityForResult(intent, 7)
    }
}
