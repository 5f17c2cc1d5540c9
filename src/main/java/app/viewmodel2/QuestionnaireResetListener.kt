/*
 * Same handling as QuestionnaireRejectListener but for SendCallback: on result 0 it clears the
 * reject flag and result, then calls connect; nonzero is ignored.
 */
package app.viewmodel2

import app.questionnaire.SendCallback
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import printer.registration.PrinterRegistrar

class QuestionnaireResetListener(val printer: PrinterDevice, val service: PrinterRegistrar) : SendCallback {

    override fun onResult(result: Int) {
        // 結果が 0 のときアンケートの拒否状態と結果をクリアする
        if (result == 0) {
            printer.setQuestionnaireReject(false)
            printer.questionnaireResult = null
            service.connect(printer)
        }
    }

}
