/*
 * One callback object serves two unrelated jobs chosen by kind, and each branch casts the untyped
 * constructor fields differently. In the import branch, extra is the stylesheet URL and resolver
 * maps an absolute URL to a local name. In the result branch, context is the navigation view
 * model, extra is an optional activity to finish, and resolver is the failure dialog flag.
 */
package app.webarchive

import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.viewmodel2.CpcNavigationViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

// Kind 0 rewrites a CSS @import match; any other kind handles the agreement activity result.
internal class ResultOrImportCallback(
    private val context: Any?,
    private val extra: Any?,
    private val kind: Int,
    private val resolver: Any?
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                val m = arg as MatchResult
                val cssUrl = extra as String
                @Suppress("UNCHECKED_CAST")
                val resolveImport = resolver as (String) -> String?
                val importUrl = m.groupValues[1]
                val suffix = m.groupValues[2]
                // A skipped import keeps its original text unchanged.
                if (MhtmlArchiver.shouldSkipUrl(importUrl)) {
                    m.value
                } else {
                    // The import is resolved against the stylesheet URL. A null local name
                    // replaces the rule with a CSS comment naming the absolute URL. Otherwise the
                    // rule is rebuilt with the local name plus the matched suffix.
                    val absolute = MhtmlArchiver.resolveUrl(cssUrl, importUrl)
                    val local = resolveImport(absolute)
                    if (local == null) {
                        "/* removed @import $absolute */"
                    } else {
                        "@import url(\"$local\")$suffix;"
                    }
                }
            }

            else -> {
                val result = arg as ActivityResult
                val viewModel = context as CpcNavigationViewModel
                @Suppress("UNCHECKED_CAST")
                val openFailureDialog = resolver as MutableState<Boolean>
                // -1 is Activity.RESULT_OK. An accepted agreement with abp_activity_result 0
                // continues to onStartRenneRiaClick.
                if (result.resultCode == -1 && AgreementManager.serviceAgreement == AgreementState.AGREE &&
                    result.data?.getIntExtra("abp_activity_result", -1) == 0
                ) {
                    viewModel.onStartRenneRiaClick()
                } else if (result.resultCode == -1 && AgreementManager.serviceAgreement == AgreementState.DISAGREE) {
                    val data = result.data
                    // Disagreement with extra 0 logs and finishes the activity, if one was passed.
                    // Any other disagreement opens the failure dialog.
                    if (data != null && data.getIntExtra("abp_activity_result", -1) == 0) {
                        viewModel.logRegistrationFailure("send_agreement_error")
                        (extra as PrinterConnectActivity?)?.finish()
                    } else {
                        viewModel.logRegistrationFailure("send_agreement_error")
                        openFailureDialog.value = true
                    }
                } else {
                    // Reached for non-OK results, and for OK results where the agreement is not
                    // DISAGREE and the extra is not 0.
                    viewModel.logRegistrationFailure("send_agreement_error")
                    openFailureDialog.value = true
                }
                // Unit is returned so this branch fits the (Any?) -> Any? signature.
                Unit
            }
        }
    }
}
