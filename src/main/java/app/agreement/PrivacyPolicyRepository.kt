/*
 * Downloads the privacy policy XML on the IO dispatcher. It also defines result wrappers that
 * carry either the XML text or the policy information on success, or the exception on error.
 */
package app.agreement

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PrivacyPolicyRepository {
    suspend fun fetchPrivacyPolicy(): XmlResult = withContext(Dispatchers.IO) {
        DownloadXmlWithoutBindCoroutine().await()
    }

    abstract class XmlResult {
        data class Success(val xmlString: String) : XmlResult()
        data class Error(val exception: Exception) : XmlResult()
    }

    abstract class PolicyInfoResult {
        data class Success(val privacyPolicyInformation: PrivacyPolicyInformation) :
            PolicyInfoResult()

        data class Error(val exception: Exception) : PolicyInfoResult()
    }
}
