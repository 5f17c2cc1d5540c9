package app.lordatro

import app.ixronex.IxroNexClient
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.DownloadUrlCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MidaNixProcessor {

    val attest: IxroNexClient

    init {
        attest = IxroNexClient()
    }

    /**
     * Runs on the IO dispatcher. DownloadUrlCoroutine takes the arguments in its own order, with
     * program first, plus this processor.
     */
    suspend fun process(
        adfSessionId: String?,
        serialNumber: String?,
        appLinkUrl: String?,
        accessToken: String?,
        program: String?,
    ) = withContext(
        Dispatchers.IO,
        DownloadUrlCoroutine(
            program,
            accessToken,
            adfSessionId,
            appLinkUrl,
            serialNumber,
            this@MidaNixProcessor,
            null
        )
    )
}
