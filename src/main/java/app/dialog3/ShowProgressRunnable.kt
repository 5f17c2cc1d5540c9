/*
 * Runnable that adds a ProgressDialogFragment under the "dialog" tag, passing its message as the
 * "arg_message" argument.
 */
package app.dialog3

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

class ShowProgressRunnable(
    private val activity: FragmentActivity,
    private val message: String,
) : Runnable {
    override fun run() {
        val fragment = ProgressDialogFragment()
        val args = Bundle()
        args.putString(
            "arg_message",
            message
        )
        fragment.arguments = args
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.add(fragment, "dialog")
        // Allowing state loss lets the add succeed after the activity has saved its state.
        ft.commitAllowingStateLoss()
    }
}
