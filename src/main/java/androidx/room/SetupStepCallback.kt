package androidx.room

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

// Runs one of several merged callback bodies, picked by kind.
class SetupStepCallback(val target: Any?, val kind: Int) : (Any?) -> Any? {
    @Override
    override fun invoke(value: Any?): Any? {
        // Every kind is the setup close action.
        when(this.kind) {
            else -> {
                val v = value as Void?
                val key = SetupActivity.CLASS_NAME_KEY
                val activity = this.target as SetupActivity
                // Unlike the other setup callbacks, a missing presenter is tolerated here and
                // closing does nothing.
                val controller = activity.presenter
                if (controller != null) {
                    controller.onClose()
                }
                return Unit
            }
        }
    }
}
