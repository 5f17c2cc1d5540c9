/*
 * Chooses the privacy policy and service agreement URLs for the agreement dialog, then draws
 * CvGuideDialogContent wired to the fragment's Compose callbacks. Each URL is read from the
 * AgreementByPurposeSettings preferences. The China key or the worldwide key is used depending on
 * the locale check, and a built-in default is used when the stored value is missing or empty.
 */
package app.dialog3

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.printer.notify.ServerUrls
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

@Composable
fun PrivacyAgreementContent(fragment: MidaNixAgreementDialog) {
    // Evaluated on each composition, as are the preference reads below, and it selects the cn or
    // the ww keys for both URLs.
    val isChina = ServerUrls.isChinaLocale()
    val context = MyApplication.getAppContext()
    val privacyPolicyUrl = run {
        val sp = context.getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
        if (isChina) {
            (sp.getString("key_privacy_policy_cn", "") ?: "")
                .ifEmpty { "https://www.privacy-portal.example/about/secrecy/index.html" }
        } else {
            (sp.getString("key_privacy_policy_ww", "") ?: "")
                .ifEmpty { "https://account.example#policy" }
        }
    }
    val serviceAgreementUrl = run {
        val sp = context.getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE)
        if (isChina) {
            (sp.getString("key_service_agreement_detail_cn", "") ?: "")
                .ifEmpty { "https://setup.example/cns" }
        } else {
            (sp.getString("key_service_agreement_detail_ww", "") ?: "")
                .ifEmpty { "https://setup.example/wws" }
        }
    }
    // Keying remember on fragment keeps the same callback references across recompositions; they
    // are renewed only when a different fragment is passed.
    CvGuideDialogContent(
        onPositive = remember(fragment) { fragment::onPositiveByCompose },
        onNegative = remember(fragment) { fragment::onNegativeByCompose },
        privacyPolicyUrl = privacyPolicyUrl,
        serviceAgreementUrl = serviceAgreementUrl
    )
}
