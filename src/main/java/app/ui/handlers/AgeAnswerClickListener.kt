/*
 * On any button, stores age answer value 1 under the same preference key that
 * DialogClickDispatcher sets to 2 for kind 0. It writes through AgreementSettings on the app
 * context.
 */
package app.ui.handlers

import android.content.Context
import android.content.DialogInterface
import app.prefs.AgreementSettings
import app.prefs.AnalyticsLoggerBase
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

class AgeAnswerClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        val context: Context = MyApplication.getAppContext()
        val agreementSettings: AnalyticsLoggerBase = AgreementSettings(context)
        agreementSettings.putInt(1, "key_korea_age_answer")
    }
}
