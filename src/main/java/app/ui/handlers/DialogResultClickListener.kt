/*
 * Dialog button listener that closes an activity. Variant 0 finishes the message dialog's host
 * activity with RESULT_OK and 1 in the abp_activity_result extra, and any other variant finishes a
 * SearchPrinterActivity with no result set here.
 */
package app.ui.handlers

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity

class DialogResultClickListener(private val target: Any, private val variant: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (variant) {
            0 -> {
                (((target as AbpActivity.MessageDialog)).activity)?.let { activity ->
                    val result = Intent()
                    result.putExtra("abp_activity_result", 1)
                    activity.setResult(Activity.RESULT_OK, result)
                    activity.finish()
                }
            }
            else -> (target as SearchPrinterActivity).finish()
        }
    }
}
