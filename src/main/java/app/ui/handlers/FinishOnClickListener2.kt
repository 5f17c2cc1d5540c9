/*
 * Handles a dialog button click by kind. It either closes the home customize screen with a
 * cancelled result, or posts an empty signal07 event to ChatbotSignals.
 */
package app.ui.handlers

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import app.viewmodel2.ChatbotSignals
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.HomeCustomizeActivity

class FinishOnClickListener2(val target: Any, val kind:Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind){
            0 ->{
                val pa = target as HomeCustomizeActivity.CustomizeReturnDialog
                pa.getActivity()?.let { activity ->
                    activity.setResult(Activity.RESULT_CANCELED, Intent())
                    activity.finish()
                }
            }
            else ->{
                val target = target as ChatbotSignals
                target.signal07.postValue(null)
            }
        }

    }


}
