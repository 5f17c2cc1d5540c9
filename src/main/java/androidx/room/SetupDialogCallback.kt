/*
 * Handles a setup continue action (kind 1) or a communication-state change for a SelectFragment
 * (other kinds). For that change, true replaces the communication dialog with a new progress
 * dialog, and false only dismisses it.
 */
package androidx.room

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

// Runs one of several merged callback bodies, picked by kind.
class SetupDialogCallback(val target: Any?, val kind: Int) : (Any?) -> Any? {
    @Override
    override fun invoke(value: Any?): Any? {
        when(this.kind) {
            1 -> {
                val v = value as Void?
                val key = SetupActivity.CLASS_NAME_KEY
                val activity = this.target as SetupActivity
                // presenter!! throws NullPointerException if the activity has no presenter yet.
                val controller = activity.presenter!!
                controller.onContinue()
                return Unit
            }
            else -> {
                // A null argument throws here, since the cast is to non-null Boolean.
                val isCommunicating = value as Boolean
                val fragment = target as SelectFragment
                val result: Unit
                if (isCommunicating) {
                    fragment.dismissCommunicationDialog()
                    SelectFragment.ProgressMessageDialog().show(fragment.getChildFragmentManager(), "dialog_communication_printer")
                    result = Unit
                } else {
                    fragment.dismissCommunicationDialog()
                    result = Unit
                }
                return result
            }
        }
    }
}
