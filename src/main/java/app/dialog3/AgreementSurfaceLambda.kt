/*
 * Builds the agreement dialog's content inside a Surface. Two URLs are read from the
 * AgreementByPurposeSettings preferences, using China or worldwide keys depending on
 * ServerUrls.isChinaLocale(), with a built-in URL used when the stored value is empty. The hosting
 * fragment is bound into the agree and cancel callbacks before CvServiceAgreeDialogContent is
 * rendered.
 */
package app.dialog3

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.room.coroutines.CvAgreeNegativeAction
import app.ui.handlers.ActionExtraFunction
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import app.printer.notify.ServerUrls

/**
 * Holds the dialog fragment so both callbacks can receive it; the invoke operator lets an instance
 * be called directly as a composable.
 */
internal class AgreementSurfaceLambda(private val fragment: CvServiceAgreeDialog) {

    @Composable
    operator fun invoke() {
        Surface {
            // The preferences are read again on every composition of this Surface, and mode 0 is
            // Context.MODE_PRIVATE.
            val appContext = MyApplication.getAppContext()
            // Stored URL, or the built-in default when nothing is stored
            val privacyPolicyUrl = appContext.getSharedPreferences(
                "AgreementByPurposeSettings",
                0
            ).let { sharedPref ->
                if (ServerUrls.isChinaLocale()) {
                    // A stored empty string and a missing key take the same path, because
                    // getString's default is also empty and both fail the equals check.
                    sharedPref.getString(
                        "key_privacy_policy_cn",
                        "")?.let{cnVal->
                        return@let if (cnVal.equals("")) "https://www.vendor-cn.example/about/privacy/index.html" else cnVal
                    }
                } else {
                    sharedPref.getString(
                        "key_privacy_policy_ww",
                        ""
                    )?.let { wwVal ->
                        return@let if (wwVal.equals("")) "https://account.vendor.example#policy" else wwVal
                    }
                }
            }
            // Uses the same lookup as the privacy policy URL, but with the service agreement
            // detail keys.
            val serviceAgreementUrl = appContext.getSharedPreferences(
                "AgreementByPurposeSettings",
                0
            ).let { sharedPref ->
                if (ServerUrls.isChinaLocale()) {
                    sharedPref.getString(
                        "key_service_agreement_detail_cn",
                        ""
                    )?.let{cnVal->
                        return@let if (cnVal.equals("")) "https://start.vendor.example/cns" else cnVal
                    }
                } else {
                    sharedPref.getString(
                        "key_service_agreement_detail_ww",
                        ""
                    )?.let { wwVal ->
                        return@let if (wwVal.equals("")) "https://start.vendor.example/wws" else wwVal
                    }
                }
            }

            // Each click builds a new ActionExtraFunction from the fragment and 1 and invokes it
            // right away.
            val onPositive: Function0<Unit> = { ActionExtraFunction(fragment, 1)() }
            // The CvAgreeNegativeAction instance is passed on unchanged as the Function0, so one
            // instance exists per composition.
            val onNegative: Function0<Unit> = CvAgreeNegativeAction(fragment, 4)
            // The non-null assertions are needed because getString returns a nullable String,
            // while the let blocks themselves return only non-null strings.
            CvServiceAgreeDialogContent(onPositive, onNegative, privacyPolicyUrl!!, serviceAgreementUrl!!)
        }

    }


}
