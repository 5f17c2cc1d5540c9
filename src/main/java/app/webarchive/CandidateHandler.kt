/*
 * Acts as one callback whose behaviour depends on kind. Kind 0 decides whether a script candidate
 * counts as a blocking analytics script. Kind 1 opens a web link from the more-select screen. Any
 * other kind starts connecting to a printer access point from the select screen, either through
 * the setup screen or through a direct connect request, depending on the platform level.
 */
package app.webarchive

import android.net.Uri
import android.os.Build
import app.net.NetworkUtils
import app.print.intent.PrintIntentHelper
import app.printer.discovery.SelectConnectTask
import app.printer.notify.ServerUrls
import app.printer.select2.SelectActionRunnable
import app.printer.select2.ShowMessageDialogRunnable
import app.printer.ui.BrowserLauncher
import app.printer.ui.MultiWindowUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MoreSelectFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey
import java.util.Locale

internal class CandidateHandler(
    private val owner: Any,
    private val kind: Int
) : (Any?) -> Any {
  /**
   * Returns a Boolean for kind 0 and Unit otherwise, so callers must know which kind they built.
   */
  override fun invoke(value: Any?): Any {
    when(kind) {
      0 -> {
        val candidate = value as MhtmlArchiver.Candidate
        val low = candidate.url.lowercase(Locale.ROOT)
        val tokens = listOf("analytics", "track", "tracking", "pixel", "beacon", "conversion", "measure", "remarket", "tag", "gtm", "gtag")
        val isAnalytics = tokens.any{ low.contains(it) }
        val type = candidate.attributes?.optString("type")?.lowercase(Locale.ROOT).orEmpty()
        val defer = candidate.attributes?.optBoolean("defer", false) ?: false
        val isModule = type == "module"
        // A matching URL with type module or with a defer attribute yields false. With no
        // attributes, type is empty and defer is false, so the URL alone decides.
        return isAnalytics && !isModule && !defer
      }
      1 -> {
        val b1 = owner as MoreSelectFragment
        val uri = Uri.parse(ServerUrls.wdLinkUrl)
        val launcher = BrowserLauncher(b1.requireActivity() as PrinterConnectActivity)
        launcher.launchBrowser(uri)
        return Unit
      }
    }
    val b1 = owner as SelectFragment
    val ssid = value as String?
    b1.savedSsidBeforeSetup = NetworkUtils.getWifiSsid(
        MyApplication.getAppContext()
    )
    val saved = b1.savedSsidBeforeSetup
    if(saved != null) {
      // Strips every double quote, so "Home" is stored as Home.
      b1.savedSsidBeforeSetup = saved.replace("\"", "")
    }
    // From API 29 the connection goes through SetupActivity or a message dialog; lower levels post
    // a direct connect request.
    if(Build.VERSION.SDK_INT >= 29) {
      b1.lastSsid = ssid
      val fa = b1.requireActivity()
      val isMulti = MultiWindowUtils.isMultiWindow(fa)
      if(isMulti) {
        val src = b1.requireActivity().intent
        val intent = PrintIntentHelper.copyIntent(src)
        val classNameKey = SetupActivity.CLASS_NAME_KEY
        intent.putExtra("SetupActivity.PARAMETER_PAGE", 5)
        val plier = b1.lastSsid
        if(plier != null) {
          // The setup target extra is only added when an SSID was passed.
          intent.putExtra("SetupActivity.PARAMETER_SETUP_TARGET", ApKey(plier))
        }
        intent.setClass(b1.requireActivity(), SetupActivity::class.java)
        intent.putExtra("SetupActivity.PARAMETER_MULTI_WINDOW_BEFORE_CONNECT", true)
        intent.putExtra("SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY", true)
        // The result comes back to SelectFragment under request code 3.
        b1.startActivityForResult(intent, 3)

      } else {
        b1.mainActivity.runOnUiThread(ShowMessageDialogRunnable(b1, ssid))

      }
    } else {
      val mainActivity = b1.mainActivity
      mainActivity.runOnUiThread(SelectActionRunnable(b1, 1))
      // Both the search session and the SSID must be non-null here, or the !! operators throw.
      val session = SelectFragment.deviceSearchSession!!
      val target = ssid!!
      val callbacks = session.callbacks
      val looper = session.handler
      val lock = callbacks
      // Checking isRunning and starting inside the same block on the callbacks lock keeps two
      // invocations from both starting a request.
      synchronized(lock) {
        val running = callbacks.isRunning()
        if(!running) {
          val request = SelectConnectTask.ConnectCallable()
          request.holder = looper
          request.ipAddress = target
          callbacks.start2(request)

        }

      }

    }
    return Unit
  }
}
