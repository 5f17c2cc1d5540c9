/*
 * Runs a UI action on a message string; the constructor used fixes kind, and run branches on it.
 */
package app.eula

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.dialog3.CancelableProgressDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity

/**
 * - kind==0: EULA の WebView に [message] の URL を読み込む
 * - kind==1: [activity] 上に [message] のダイアログを表示する
 */
class MessageRunnable : Runnable {
    val kind: Int
    val message: String
    val activity: FragmentActivity

    constructor(activity: FragmentActivity, message: String) {
        kind = 1
        this.message = message
        this.activity = activity
    }

    /**
     * Kotlin picks this more specific overload whenever the argument's static type is
     * EulaActivity, so such callers always get kind 0.
     */
    constructor(eula: EulaActivity, message: String) {
        kind = 0
        this.activity = eula
        this.message = message
    }

    override fun run() {
        when (kind) {
            0 -> {
                val eula = activity as EulaActivity
                // If loadUrl throws, the exception is caught and mIsLoading is left unchanged.
                try {
                    eula.mWebView?.loadUrl(message)
                    eula.mIsLoading = false
                } catch (e: Exception) {
                    e.toString()
                }
            }
            else -> {
                val f = CancelableProgressDialogFragment()
                val args = Bundle()
                args.putString("arg_message", message)
                f.arguments = args
                // commitAllowingStateLoss adds the dialog even after the activity has saved its
                // state, where a plain commit would throw.
                activity.supportFragmentManager.beginTransaction().add(f, "dialog").commitAllowingStateLoss()
            }
        }
    }
}
