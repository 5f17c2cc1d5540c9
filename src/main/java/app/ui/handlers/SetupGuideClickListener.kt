/*
 * Handles clicks for three screens chosen by mode. Mode 0 sets the reduce-ink-smudges setting to
 * 3, and any mode other than 0 or 1 posts a null click signal to ChatbotSignals. Mode 1 gates the
 * printer setup guide on the current Wi-Fi SSID: an empty SSID shows one dialog, and an SSID
 * matching the DIRECT pattern shows another. Otherwise the guide opens only when
 * requestPermissionsWithGuide returns false, after a PrintHelper call and an analytics event.
 */
package app.ui.handlers

import app.analytics.AnalyticsLogger
import android.view.View
import app.dialog.ConfirmDialog
import app.print3.FeatureKey
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ReduceInkSmudgesSettingActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchSelectActivity
import app.printer4.PrintHelper
import l7.ScreenRouter
import app.viewmodel2.ChatbotSignals
import wifisetup.WifiUtil
import java.util.regex.Pattern

class SetupGuideClickListener(val target: Any, val mode: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val activity = target as ReduceInkSmudgesSettingActivity
                activity.setReduceInkSmudgesSettings(3)
            }
            1 -> {
                val activity = target as SearchSelectActivity
                val ssid = WifiUtil.getSSID()
                // Each dialog has its own tag, so repeated taps show it at most once while it is
                // on screen.
                if (CNMLJCmnUtil.isEmpty(ssid)) {
                    val fm = activity.supportFragmentManager
                    if (fm.findFragmentByTag("SELECT_DEVICE_DTC037_TAG") == null) {
                        ConfirmDialog.newWithMessageIds(
                            SearchSelectActivity.SearchDialogListener(),
                            R.string.setup_guide_click_listener_text_3a1, R.string.ok, 0, true
                        ).showDialog(fm, "SELECT_DEVICE_DTC037_TAG")
                    }
                } else if (Pattern.compile("DIRECT-[a-zA-Z0-9][a-zA-Z0-9]_Canon10").matcher(ssid).matches()) {
                    val fm = activity.supportFragmentManager
                    if (fm.findFragmentByTag("SELECT_DEVICE_DTC038_TAG") == null) {
                        ConfirmDialog.newWithMessageIds(
                            SearchSelectActivity.SearchDialogListener(),
                            R.string.setup_guide_click_listener_text, R.string.ok, 0, true
                        ).showDialog(fm, "SELECT_DEVICE_DTC038_TAG")
                    }
                } else if (!activity.requestPermissionsWithGuide(2,
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"), true, false)) {
                    PrintHelper.printWithDefault(FeatureKey.SHOW_PRINTER_SETUP_GUIDE)
                    PrintHelper.release()
                    AnalyticsLogger.logEvent("printer_setup_guide_tap", null)
                    activity.openGuideScreen(ScreenRouter.ScreenType.DTC035_WIRELESS_LAN_SETTING_GUIDE, 3)
                }
            }
            else -> {
                val chatbotSignals = target as ChatbotSignals
                // postValue hands the value to the main thread later, so observers see the click
                // asynchronously.
                chatbotSignals.clickSignal.postValue(null)
            }
        }
    }
}
