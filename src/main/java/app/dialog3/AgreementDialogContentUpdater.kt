/*
 * Exposes the agreement dialog content under another name, passing both callbacks and both URLs
 * unchanged to CvGuideDialogContent.
 */
package app.dialog3

import androidx.compose.runtime.Composable

@Composable
fun AgreementDialogContentUpdater(onPositive: (confirmed: Boolean) -> Unit, onNegative: (emailChecked: Boolean) -> Unit, privacyPolicyUrl: String, serviceAgreementUrl: String) = CvGuideDialogContent(
    onPositive = onPositive,
    onNegative = onNegative,
    privacyPolicyUrl = privacyPolicyUrl,
    serviceAgreementUrl = serviceAgreementUrl
)
