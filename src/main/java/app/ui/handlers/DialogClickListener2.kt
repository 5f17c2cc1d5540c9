/*
 * Handles a dialog button press by switching on the type given at construction. The which argument
 * is ignored, so every button wired to one instance acts the same, and the target is cast per
 * branch and must match the type.
 */
package app.ui.handlers

import android.content.DialogInterface
import app.dialog4.AdminProcedureDialogFragment
import app.viewmodel2.VoidLiveDataViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CreativeParkContentsDownloadActivity

/**
 * ダイアログのボタンのクリックリスナー。
 * type フィールドで処理を分岐する。
 */
class DialogClickListener2(
    private val target: Any,
    private val type: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            TYPE_FINISH_ACTIVITY -> {
                val activity = (target as CreativeParkContentsDownloadActivity.ConnectErrorDialogFragment).activity
                // activity is null once the fragment is detached, and then the press does nothing.
                if (activity != null) activity.finish()
            }
            TYPE_CLEAR_ERROR -> {
                target as VoidLiveDataViewModel
                target.voidLiveData.postValue(null)
            }
            else -> { // TYPE_ADMIN_CLOSE
                target as AdminProcedureDialogFragment
                // The callback, if one is set, runs before the dialog is dismissed.
                target.callback?.run()
                target.dismiss()
            }
        }
    }

    companion object {
        const val TYPE_FINISH_ACTIVITY = 0
        const val TYPE_CLEAR_ERROR = 1
        const val TYPE_ADMIN_CLOSE = 2
    }
}
