/*
 * Checks for a newer privacy policy by binding to Wi-Fi, downloading the version XML, parsing
 * seven tags, and comparing the parsed version with one stored in shared preferences. Each stage
 * maps its failure to a CheckResult and stops there: download or bind problems give Failure, and
 * parse problems give ParseFailure. Only a strictly higher version triggers writes, which set
 * AgreementManager.policyVersion and save the six texts through AgreementSettings.
 */
package app.agreement

import app.prefs.AgreementSettings
import app.tasks3.NetworkHelper
import arc.network.ArcSystemUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.w3c.dom.Element
import org.xml.sax.InputSource
import request.ServiceProvider
import java.io.StringReader
import java.util.concurrent.CancellationException
import javax.xml.parsers.DocumentBuilderFactory

class PrivacyPolicyVersionCheckService {
    private val helper = PrivacyPolicyDownloadHelper()

    sealed class CheckResult {
        object Failure : CheckResult()
        object ParseFailure : CheckResult()
        object UpToDate : CheckResult()
        object Updated : CheckResult()
    }

    /**
     * Downloads the privacy policy XML, parses it, and compares its version with the stored
     * version. If the new version is higher, the version is kept and the policy texts are saved.
     *
     * @return CheckResult representing the outcome of the operation:
     *         [CheckResult.Updated] (newer version found and saved),
     *         [CheckResult.UpToDate] (no change),
     *         [CheckResult.Failure] (download failed),
     *         [CheckResult.ParseFailure] (parsing failed)
     */
    suspend fun downloadPrivacyPolicyAndCheckVersion(): CheckResult {
        return withContext(Dispatchers.IO) {
            val downloadResult = withContext(Dispatchers.IO) {
                // When both checks pass, no bind or download is attempted and the result is an
                // error, which later becomes Failure; the message itself is never read here.
                if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext()) &&
                    ServiceProvider.isVersionSupported()
                ) {
                    return@withContext PrivacyPolicyDownloadHelper.DownloadResult.XmlResultError(
                        Exception("Chromebook is connected to printer ap.")
                    )
                }
                val xmlResult = try {
                    val allNetwork =
                        NetworkHelper.tryBindWifi("usage_privacy_policy_download")
                    // A failed bind is thrown to reach the catch below, which reports it as "Bind
                    // error", like any other non-cancellation exception from the download.
                    if (!allNetwork) {
                        throw Exception()
                    }
                    helper.downloadXmlWithoutBind()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    PrivacyPolicyDownloadHelper.DownloadResult.XmlResultError(
                        Exception("Bind error")
                    )
                } finally {
                    // Runs on every path, including a false bind result and cancellation.
                    NetworkHelper.releaseBoundWifi("usage_privacy_policy_download")
                }
                return@withContext xmlResult
            }

            // Any download error ends the check before parsing; the cast below relies on Success
            // being the only other result.
            if (downloadResult is PrivacyPolicyDownloadHelper.DownloadResult.XmlResultError) {
                return@withContext CheckResult.Failure
            }
            val xmlString = (downloadResult as PrivacyPolicyDownloadHelper.DownloadResult.Success).xmlString
            val parseResult = withContext(Dispatchers.IO) {
                try {
                    val factory = DocumentBuilderFactory.newInstance()
                    val builder = factory.newDocumentBuilder()
                    val doc = builder.parse(InputSource(StringReader(xmlString)))
                    // Only the first element of each tag is read. A missing tag makes item(0) null
                    // so the cast throws, and non-numeric version text makes toInt throw; both
                    // land in the catch and become ParseFailure.
                    val version = (doc.getElementsByTagName("version")
                        .item(0) as Element).textContent.toInt()
                    val svcWw = (doc.getElementsByTagName("service_detail_ww")
                        .item(0) as Element).textContent
                    val anaWw = (doc.getElementsByTagName("analysis_detail_ww")
                        .item(0) as Element).textContent
                    val privWw = (doc.getElementsByTagName("privacy_policy_ww")
                        .item(0) as Element).textContent
                    val svcCn = (doc.getElementsByTagName("service_detail_cn")
                        .item(0) as Element).textContent
                    val anaCn = (doc.getElementsByTagName("analysis_detail_cn")
                        .item(0) as Element).textContent
                    val privCn = (doc.getElementsByTagName("privacy_policy_cn")
                        .item(0) as Element).textContent
                    return@withContext PrivacyPolicyDownloadHelper.ParseResult.Success(
                        PrivacyPolicyInformation(
                            version = version,
                            serviceDetailWw = svcWw,
                            analysisDetailWw = anaWw,
                            privacyPolicyWw = privWw,
                            serviceDetailCn = svcCn,
                            analysisDetailCn = anaCn,
                            privacyPolicyCn = privCn,
                        )
                    )
                } catch (e: Exception) {
                    // The original exception is replaced by a generic one, so callers only learn
                    // that parsing failed.
                    return@withContext PrivacyPolicyDownloadHelper.ParseResult.PolicyInfoError(
                        Exception("Error")
                    )
                }
            }

            // The cast below relies on Success being the only other parse result.
            if (parseResult is PrivacyPolicyDownloadHelper.ParseResult.PolicyInfoError) {
                return@withContext CheckResult.ParseFailure
            }

            val policyInformation = (parseResult as PrivacyPolicyDownloadHelper.ParseResult.Success).info
            val newVersion = policyInformation.version
            // A device with no stored version reads 0, so any positive downloaded version counts
            // as newer.
            val currentVersion =
                MyApplication.getAppContext()
                    .getSharedPreferences("AgreementByPurposeSettings", 0)
                    .getInt("key_privacy_policy_version", 0)

            // The comparison is strictly greater: stored 3 and downloaded 4 gives Updated, while 4
            // against 4 or against 5 gives UpToDate with nothing written.
            return@withContext if (newVersion > currentVersion) {
                AgreementManager.policyVersion = policyInformation.version

                // Each text goes under its own key, using a new AgreementSettings per call; the Ww
                // and Cn variants are stored side by side.
                AgreementSettings(MyApplication.getAppContext()).save(policyInformation.serviceDetailWw, "key_service_agreement_detail_ww")
                AgreementSettings(MyApplication.getAppContext()).save(policyInformation.analysisDetailWw, "key_analysis_agreement_detail_ww")
                AgreementSettings(MyApplication.getAppContext()).save(policyInformation.privacyPolicyWw, "key_privacy_policy_ww")

                AgreementSettings(MyApplication.getAppContext()).save(policyInformation.serviceDetailCn, "key_service_agreement_detail_cn")
                AgreementSettings(MyApplication.getAppContext()).save(policyInformation.analysisDetailCn, "key_analysis_agreement_detail_cn")
                AgreementSettings(MyApplication.getAppContext()).save(policyInformation.privacyPolicyCn, "key_privacy_policy_cn")

                CheckResult.Updated
            } else {
                CheckResult.UpToDate
            }
        }
    }
}
