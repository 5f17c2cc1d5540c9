/*
 * When the owner pauses, dismisses the controller's dialog if it is showing; a null or hidden
 * dialog is left alone.
 */
package app.printer.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class DialogPauseObserver(private val controller: DialogController) :
    DefaultLifecycleObserver {
    override fun onPause(owner: LifecycleOwner) {
        controller.dialog?.takeIf { it.isShowing }?.dismiss()
    }
}
