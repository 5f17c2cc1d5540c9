package androidx.room

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.work.impl.model.WorkSpecDao_Impl
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

// Runs one of several merged callback bodies, picked by kind.
class SetupStepCallback(val target: Any?, val kind: Int) : (Any?) -> Any? {
    @Override
    override fun invoke(value: Any?): Any? {
        // Kinds 0 and 1 forward to helpers, and any other value is the setup close action.
        when(this.kind) {
            0 -> return RoomRawQuery.b(this.target as (SQLiteStatement) -> Unit, value as SQLiteStatement)
            1 -> return WorkSpecDao_Impl.u(this.target as String, value as SQLiteConnection)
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
