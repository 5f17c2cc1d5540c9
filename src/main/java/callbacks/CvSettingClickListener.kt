package callbacks

import android.view.View
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.openCvSetting

/**
 * Kind 3: the setting button of the CV area of PrinterFunctionMenuActivity opens the CV setting, or
 * the agreement when it is not given yet.
 */
class CvSettingClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            3 -> (target as PrinterFunctionMenuActivity).printerFunctionViewModel.openCvSetting()
        }
    }
}
