/*
 * Holds one parsed policy document: its integer version plus six texts, three Ww and three Cn.
 */
package app.agreement

data class PrivacyPolicyInformation(
    val version: Int,
    val serviceDetailWw: String,
    val analysisDetailWw: String,
    val privacyPolicyWw: String,
    val serviceDetailCn: String,
    val analysisDetailCn: String,
    val privacyPolicyCn: String,
)
