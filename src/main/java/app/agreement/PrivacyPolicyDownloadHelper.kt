package app.agreement

/**
 * Downloads the privacy policy XML (see downloadXmlWithoutBind) and carries the results of the
 * download and of its parsing.
 */
class PrivacyPolicyDownloadHelper {

    sealed class DownloadResult {
        data class Success(val xmlString: String) : DownloadResult()
        data class XmlResultError(val exception: Exception) : DownloadResult()
    }

    sealed class ParseResult {
        data class Success(val info: PrivacyPolicyInformation) : ParseResult()
        data class PolicyInfoError(val exception: Exception) : ParseResult()
    }
}
