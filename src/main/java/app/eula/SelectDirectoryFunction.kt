/*
 * Runs one of two actions chosen by kind, and each returns Unit. Kind 0 shows
 * ExitConfirmDialogFragment, created with true, under the tag "select_directory_dialog". Other
 * kinds start printer setup, and the path depends on the current Wi-Fi SSID. A supported SSID
 * launches SetupActivity aimed at that access point. Otherwise the activity's own
 * startSetupWithTarget is called.
 */
package app.eula

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.dialog3.ExitConfirmDialogFragment
import app.net.NetworkUtils
import app.print.intent.PrintIntentHelper
import app.printer.model.SupportedModelChecker
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey

/**
 * Owner per kind: 0 needs an EulaActivity, and anything else a SelectFragment.
 */
class SelectDirectoryFunction(val owner: Any, val kind: Int) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        val b = owner
        when (kind) {
            0 -> {
                val v = o as Void?
                val activity: FragmentActivity = b as EulaActivity
                val supportFragmentManager: FragmentManager = activity.supportFragmentManager
                ExitConfirmDialogFragment.newInstance(true).show(supportFragmentManager, "select_directory_dialog")
                return Unit
            }
            else -> {
                val s = o as String?
                val fragment = b as SelectFragment
                val s1 = NetworkUtils.getWifiSsid(MyApplication.getAppContext())
                val a: Unit
                // A null SSID, or one that matchesSupportedSsid rejects, goes to
                // startSetupWithTarget(3, false).
                if (s1 != null && SupportedModelChecker.matchesSupportedSsid(s1)) {
                    val activity = fragment.mainActivity
                    // The SSID is read a second time. If that read yields null, the first value
                    // s1, already checked as non-null, becomes the target.
                    val s2 = NetworkUtils.getWifiSsid(MyApplication.getAppContext())
                    // Built from copyIntent of the activity's own intent. It is then pointed at
                    // SetupActivity and given the setup extras below.
                    val intent: Intent = PrintIntentHelper.copyIntent(activity.intent)
                    intent.setClass(activity, SetupActivity::class.java)
                    intent.putExtra("SetupActivity.PARAMETER_PAGE", 5)
                    intent.putExtra("SetupActivity.PARAMETER_SETUP_TYPE", 0)
                    intent.putExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", true)
                    intent.putExtra("SetupActivity.PARAMETER_SETUP_TARGET", ApKey(s2 ?: s1))
                    intent.putExtra("SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY", true)
                    intent.putExtra("SetupActivity.PARAMETER_IS_CONNECTED_SETUP_AP_WHEN_HOME_TRANSITION", true)
                    // Both branches pass 3, here as the request code.
                    activity.startActivityForResult(intent, 3)
                    a = Unit
                } else {
                    fragment.mainActivity.startSetupWithTarget(3, false)
                    a = Unit
                }
                return a
            }
        }
    }
}
