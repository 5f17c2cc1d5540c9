/*
 * Callback that, given result 0, clears the printer's questionnaire-reject flag and stored result,
 * then asks the registrar to connect that printer; other results do nothing.
 */
package app.viewmodel2

import app.questionnaire.ResultCallback
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import printer.registration.PrinterRegistrar

class QuestionnaireRejectListener(val printer: PrinterDevice, val service: PrinterRegistrar) : ResultCallback {

    override fun onResult(result: Int) {
        // 結果が 0 のときアンケートの拒否状態と結果をクリアする
        if (result == 0) {
            printer.setQuestionnaireReject(false)
            printer.questionnaireResult = null
            service.connect(printer)
        }
    }

}
