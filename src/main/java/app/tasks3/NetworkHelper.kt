/*
 * Requests, binds and releases process networks for named usages through a BindState that every
 * method fetches with NetworkBinder.getState, using mode numbers 1 to 4 with hasOtherUsage,
 * awaitState and releaseUsage. The blocking variants take bindState.lock interruptibly and release
 * the current mode when hasOtherUsage reports a conflict. They then wait in awaitState, record the
 * usage name, and return at once if the mode is already active. Otherwise they set the new state
 * and request a network or bind one. Each release method removes one usage name for its mode, and
 * the blocking methods reject the main thread.
 */
package app.tasks3

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import androidx.annotation.WorkerThread
import app.net.NetworkBinder
import app.net.NetworkBinder.BindState
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import java.util.concurrent.TimeUnit

@SuppressLint("StaticFieldLeak")
object NetworkHelper {
    @JvmField val appContext = MyApplication.getAppContext()
    /**
     * Passed as the first argument to every NetworkBinder.getState call in this object.
     */
    @JvmField val state = ColorStringAppender()
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    @WorkerThread
    fun requestWifi(usage: String) {
        val bindState = NetworkBinder.getState(state, appContext)
        // If hasOtherUsage reports a usage under a mode other than 2, the current state is
        // released before Wi-Fi is acquired.
        if (bindState.hasOtherUsage(2)) {
            bindState.release(bindState.state, appContext)
        }
        bindState.acquireWifi(usage, false)
    }
    fun releaseWifi(usage: String) {
        val bindState = NetworkBinder.getState(state, appContext)
        bindState.releaseUsage(appContext, usage, 2)
    }


    @WorkerThread
    fun requestCellular(usage: String) {

        val bindState = NetworkBinder.getState(state, appContext)
        // Same conflict check as requestWifi, but against mode 1, which acquireDefault then takes.
        if (bindState.hasOtherUsage(1)) {
            bindState.release(bindState.state, appContext)
        }
        bindState.acquireDefault(usage, false)
    }

    fun releaseCellular(usage: String) {
        val bindState = NetworkBinder.getState(state, appContext)
        bindState.releaseUsage(appContext, usage, 1)
    }

    @WorkerThread
    @Throws(InterruptedException::class)
    fun acquireCellularAndWait(usage: String) {
        val bindState = NetworkBinder.getState(state, appContext)
        // Checked before the lock is taken, so the main thread throws instead of blocking on the
        // lock, awaitState or the 10-second wait.
        if (BindState.isMainThread())
            throw IllegalStateException("Don't call this method on the UI thread")
        val lock = bindState.lock
        // lockInterruptibly lets an interrupt end the wait for the lock with InterruptedException,
        // as declared by @Throws.
        lock.lockInterruptibly()
        try {
            if (bindState.hasOtherUsage(3)) {
                bindState.release(bindState.state, appContext)
            }
            bindState.awaitState(3)
            // The usage is recorded before the early return, so a second caller joining an active
            // mode 3 is counted and must later release by its own name.
            bindState.usages.add(usage)
            if (bindState.state == 3) return
            // The state is set before requestNetwork, and the catch below resets it to 0 and
            // removes the usage if the request throws.
            bindState.state = 3

            val req =
                NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(
                    NetworkCapabilities.TRANSPORT_CELLULAR
                ).build()
            val systemService = appContext.getSystemService(Context.CONNECTIVITY_SERVICE)
            try {
                (systemService as ConnectivityManager).requestNetwork(
                    req, bindState.networkCallback
                )
            } catch (e: Exception) {
                // A failing requestNetwork is passed to showToastIfNeeded, and the wait below still
                // runs until its timeout.
                BindState.showToastIfNeeded(bindState.state, bindState.owner, appContext)
                bindState.state = 0
                bindState.usages.remove(usage)
            }
            // Wait up to 10 seconds for the requested network
            bindState.networkAvailable.await(10, TimeUnit.SECONDS)
        } finally {
            // Unlock runs on every exit, including the early return, a thrown request and an
            // interrupted await.
            lock.unlock()
        }
    }
    @WorkerThread
    fun tryBindWifi(usage: String): Boolean {
        val bindState = NetworkBinder.getState(state, appContext)
        if (BindState.isMainThread())
            throw IllegalStateException("Don't call this method on the UI thread")
        val lock = bindState.lock
        lock.lockInterruptibly()
        try {
            // Mode 4 is a direct process binding, separate from the requested Wi-Fi of mode 2.
            if (bindState.hasOtherUsage(4)) {
                bindState.release(bindState.state, appContext)
            }
            bindState.awaitState(4)
            bindState.usages.add(usage)
            // Returns true without scanning again when mode 4 is already bound.
            if (bindState.state == 4) return true
            bindState.state = 4
            val connectivity =
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            var toBind: Network? = null
            // Prefer a validated Wi-Fi network, else take the last validated network with internet
            for (n in connectivity.allNetworks) {
                val capabilities = connectivity.getNetworkCapabilities(n)
                // With validated, internet-capable networks [cellular, Wi-Fi] the loop stops at
                // Wi-Fi. With [cellular A, cellular B] and no Wi-Fi, B is kept because each match
                // overwrites toBind.
                if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                ) {
                    toBind = n
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        break
                    }
                }
            }
            // When no network qualifies, the state goes back to 0 and the usage is removed, so the
            // false result leaves no recorded usage.
            return if (toBind != null) {
                bindState.bindProcess(toBind, appContext)
                true
            } else {
                bindState.state = 0
                bindState.usages.remove(usage)
                false
            }
        } finally {
            lock.unlock()
        }
    }

    fun releaseBoundWifi(usage: String) {
        val bindState = NetworkBinder.getState(state, appContext)
        bindState.releaseUsage(appContext, usage, 4)
    }

    @WorkerThread
    @Throws(InterruptedException::class)
    fun acquireWifiAndWait(usage: String) {
        val bindState = NetworkBinder.getState(state, appContext)
        if (BindState.isMainThread()) throw IllegalStateException("Don't call this method on the UI thread")
        val lock = bindState.lock
        lock.lockInterruptibly()
        try {
            if (bindState.hasOtherUsage(2)) {
                bindState.release(bindState.state, appContext)
            }
            bindState.awaitState(2)
            bindState.usages.add(usage)
            if (bindState.state == 2) return
            bindState.state = 2

            val connectivity =
                appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // Unlike the cellular request, this one asks for the Wi-Fi transport without the
            // INTERNET capability.
            val req =
                NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build()

            // Request Wi-Fi only when a Wi-Fi network is present
            for (n in connectivity.allNetworks) {
                // A network whose capabilities lookup throws is skipped and the scan goes on.
                val capabilities: NetworkCapabilities? = try {
                    connectivity.getNetworkCapabilities(n)
                } catch (e: Exception) {
                    continue
                }
                if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                    try {
                        // If requestNetwork throws, the toast helper runs but state stays 2 and
                        // the usage stays recorded, and the 10-second await still follows.
                        connectivity.requestNetwork(req,bindState.networkCallback)
                    }catch (e:Exception){
                        BindState.showToastIfNeeded(bindState.state, bindState.owner, appContext)
                    }
                    bindState.networkAvailable.await(10, TimeUnit.SECONDS)
                    // Only the first Wi-Fi network found leads to a request. When none is present,
                    // the method returns with state 2 and the usage recorded but no request made.
                    break
                }
            }
        } finally {
            lock.unlock()
        }
    }
}
