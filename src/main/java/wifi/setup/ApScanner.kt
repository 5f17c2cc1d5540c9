/*
 * Scans once a second for nearby Wi-Fi access points whose SSID contains a fixed marker, and
 * reports newly seen ones to the setup presenter's view on the main thread. ScanTask.call runs
 * scanLoop on the background runner. The loop records every reported SSID in seenSsids so that no
 * SSID is reported twice by one task. It parks the thread while Wi-Fi is off, and toggles Wi-Fi
 * when nothing has matched for a while. Interruption ends the loop.
 */
package wifi.setup

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import app.net.NetworkUtils
import app.printer.select3.SetupWizardPresenter.ScanCallback
import app.webarchive.BackgroundTaskRunner
import app.webarchive.CancelableTask
import app.wifisetup.WifiHelper
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey

class ApScanner : BackgroundTaskRunner() {

    class ScanTask(val callback: ScanCallback) : CancelableTask() {
        /**
         * Stays false until the first batch of candidates is posted; only that first batch may
         * auto-select a lone device.
         */
        var notified = false
        /**
         * Holds every matching SSID reported so far. A false return from add filters repeats, and
         * an empty set enables the Wi-Fi toggle.
         */
        val seenSsids: HashSet<String> = HashSet()

        @Throws(InterruptedException::class)
        fun scanLoop() {
            val appCtx = MyApplication.getAppContext().applicationContext
            // Scanning runs on a worker thread, so every view update is posted through this
            // main-looper handler.
            val handler = Handler(Looper.getMainLooper())
            val appCtx2 = MyApplication.getAppContext().applicationContext
            // Retries each second until a WifiManager is obtained, then runs the inner loop and
            // returns from there.
            while (true) {
                val wm = appCtx2.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                if (wm != null) {
                    val helper = WifiHelper(appCtx, 0, false)
                    // The SSID connected at start; after a toggle, the loop waits for a connection
                    // only if this was non-null.
                    val ssid = NetworkUtils.getWifiSsid(appCtx)
                    var ticker = 0
                    while (!Thread.currentThread().isInterrupted) {
                        // 3 is WIFI_STATE_ENABLED. In any other state the loop shows loading,
                        // waits, then re-checks.
                        if (wm.wifiState != 3) {
                            callback.presenter.view?.showSetupLoading()
                            // Wait until the task is resumed.
                            synchronized(this) {
                                // Waits on this object for as long as ready stays true, so the
                                // code that resumes the task must clear ready and notify on this
                                // object.
                                ready = true
                                while (ready) {
                                    (this as java.lang.Object).wait()
                                }
                            }
                            Thread.sleep(1000L)
                            continue
                        }
                        val results = wm.scanResults
                        if (results != null) {
                            val candidates = ArrayList<ApKey>()
                            val seen = seenSsids
                            for (r in results) {
                                // add succeeds only for an SSID's first sighting. For example,
                                // results A, B, A yield A and B once, and a later scan returning A
                                // and B yields nothing.
                                if (r.SSID.contains("Canon_ij_") && seen.add(r.SSID)) {
                                    val ssidVal = r.SSID
                                    candidates.add(ApKey(ssidVal))
                                }
                            }
                            if (candidates.size > 0) {
                                val candidateArray = candidates.toTypedArray()
                                // Captured before notified is set, so the posted lambda sees
                                // whether this was the first batch.
                                val firstTime = !notified
                                notified = true
                                handler.post {
                                    val p = callback.presenter
                                    val view = p.view
                                    if (view != null) {
                                        if (firstTime && candidateArray.size == 1) {
                                            val apKey = candidateArray[0]
                                            p.setupDevice = apKey
                                            // A kind of 0 shows the SSID; any other kind shows the
                                            // nonce.
                                            view.showSetupName(if (apKey.kind == 0) apKey.ssid else apKey.nonce)
                                        } else {
                                            view.showSetupCommands(*candidateArray)
                                        }
                                    }
                                }
                            } else if (seen.size == 0 && ticker % 30 == 0) {
                                helper.toggleWifi()
                                if (ssid != null) {
                                    var restored: String?
                                    while (true) {
                                        restored = NetworkUtils.getWifiSsid(appCtx)
                                        if (restored != null) {
                                            break
                                        }
                                        Thread.sleep(1000L)
                                    }
                                    NetworkUtils.ssidMatches(ssid, restored)
                                }
                                ticker = 0
                            }
                        }
                        // Requests fresh results, which the next pass reads about a second later.
                        wm.startScan()
                        ticker++
                        Thread.sleep(1000L)
                    }
                    return
                }
                Thread.sleep(1000L)
            }
        }

        override fun call(): Void? {
            try {
                // InterruptedException from sleep or wait ends the task quietly, and call returns
                // null.
                scanLoop()
            } catch (e: InterruptedException) {
                // Interruption ends the scan.
            }
            return null
        }
    }
}
