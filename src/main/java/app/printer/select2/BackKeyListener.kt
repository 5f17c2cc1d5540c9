/*
 * Finishes the host activity only on the back key's ACTION_DOWN, so one press acts once. Returning
 * false leaves the event unconsumed for other handlers.
 */
package app.printer.select2

import android.view.KeyEvent
import android.view.View

/**
 * Closes the activity when the back key is pressed.
 */
class BackKeyListener(private val fragment: SelectPageFragment) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            val activity = fragment.requireActivity()
            activity.finish()
        }
        return false
    }
}
