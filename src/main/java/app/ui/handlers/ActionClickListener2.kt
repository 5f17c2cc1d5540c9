package app.ui.handlers

import android.view.View
import app.printer.select2.ConfirmSurveyAnswerFragment
import app.viewmodel2.ChatbotSignals
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

/**
 * Kind 0: analysis agreement check box of AbpActivity, its state to the view model. Kind 1: cloud registration item of PrinterFunctionMenuActivity. Kind 2: printer-router check of the change-connection dialog: posts signal45, for the search
 * screen. Kind 3: send button of the questionnaire's confirmation page.
 */
class ActionClickListener2(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> (target as AbpActivity).mViewModel.run {
                privacyAgreed.value = (target as AbpActivity).mBinding.checkTwo.isChecked
                updateAllAgreed()
            }
            1 -> (target as PrinterFunctionMenuActivity).startCloudRegistration()
            2 -> (target as ChatbotSignals).signal45.postValue(null)
            3 -> (target as ConfirmSurveyAnswerFragment).sendAnswers()
        }
    }
}
