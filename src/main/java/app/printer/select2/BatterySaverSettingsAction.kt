/*
 * Opens the system battery saver settings screen when unsupported() is called. If no activity can
 * handle that screen, or a SecurityException is thrown, the fragment's main activity shows a
 * dialog instead. noOp() does nothing.
 */
package app.printer.select2

import android.content.ActivityNotFoundException
import android.content.Intent
import timeouts.TimeSource
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class BatterySaverSettingsAction(private val fragment: SelectFragment) : TimeSource(3) {

    override fun noOp() {
    }

    override fun unsupported() {
        try {
            fragment.startActivity(Intent("android.settings.BATTERY_SAVER_SETTINGS"))
        } catch (e: ActivityNotFoundException) {
            fragment.mainActivity.showDialog(7)
        } catch (e: SecurityException) {
            fragment.mainActivity.showDialog(7)
        }
    }
}
