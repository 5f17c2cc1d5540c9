package R

import app.dialog3.DialogRunnable
import androidx.fragment.app.FragmentActivity

/**
 * Work posted to run a little later. Kind 3: shows the wait dialog (tagged "dialog") over the
 * activity, unless one is already shown.
 */
class PostDelayedRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                val activity = target as FragmentActivity
                if (activity.supportFragmentManager.findFragmentByTag("dialog") == null) {
                    DialogRunnable(activity, 0).run()
                }
            }
        }
    }
}
