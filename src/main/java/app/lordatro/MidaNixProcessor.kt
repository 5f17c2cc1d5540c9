package app.lordatro

import app.ixronex.IxroNexErrorHandler
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.fetchDownloadUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MidaNixProcessor {

    val errorHandler: IxroNexErrorHandler

    init {
        errorHandler = IxroNexErrorHandler()
    }

    /**
     * Runs on the IO dispatcher. fetchDownloadUrl takes the arguments in its own order, with
     * program first, plus this processor.
     */
    suspend fun process(
        adfSessionId: String?,
        serialNumber: String?,
        appLinkUrl: String?,
        accessToken: String?,
        program: String?,
    ) = withContext(Dispatchers.IO) {
        fetchDownloadUrl(
            program!!,
            accessToken!!,
            adfSessionId!!,
            appLinkUrl!!,
            serialNumber!!,
            this@MidaNixProcessor,
        )
    }
}
