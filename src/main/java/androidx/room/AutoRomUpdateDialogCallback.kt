package androidx.room

import app.dialog3.InputDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

// Runs one of several merged callback bodies, picked by kind.
class AutoRomUpdateDialogCallback(val target: Any?, val kind: Int) : (Any?) -> Any? {
    @Override
    override fun invoke(value: Any?): Any? {
        // Kind 2 is the setup negative button, and any other value opens the auto ROM update dialog.
        when(this.kind) {
            2 -> {
                val v = value as Void?
                val key = SetupActivity.CLASS_NAME_KEY
                val activity = this.target as SetupActivity
                // This throws NullPointerException when no presenter is attached.
                val controller = activity.presenter!!
                // -2 is the negative dialog button.
                controller.onDialogButtonClicked(-2)
                return Unit
            }
            else -> {
                val v = value as Void?
                val fragment = target as SelectFragment
                val inputDialogFragment = InputDialogFragment()
                // The dialog goes into the child fragment manager under the
                // "dialog_auto_rom_update" tag, so it is tied to this fragment.
                inputDialogFragment.show(fragment.getChildFragmentManager(), "dialog_auto_rom_update")
                return Unit
            }
        }
    }
}
