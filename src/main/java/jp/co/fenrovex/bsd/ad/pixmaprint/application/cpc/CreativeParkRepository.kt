/*
 * Gets a signed download URL for content and then downloads the file through the API client.
 * loadDownloadUrl must run first: it stores the signed URL, type and last URL result, and
 * fetchDownload passes these stored values to the client. Before any load, fetchDownload sends a
 * null URL, type 0 and a Failure state. A failed or connection-error load updates state but keeps
 * the URL and type from an earlier success.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.application.cpc

import app.renneria.cpc.ContentsDownloadRepository
import app.renneria.cpc.DownloadDirectory
import printer.Printer
import java.io.File

/**
 * Creative Park のコンテンツのダウンロードURLを取得し、ダウンロードする
 */
internal class CreativeParkRepository(
    /** ダウンロードしたファイルの保存先 */
    private val destination: DownloadDirectory,
    private val environment: Printer,
) {
    /**
     * The client is created here, so each repository uses its own ContentsDownloadRepository.
     */
    private val api: CreativeParkApiClient = ContentsDownloadRepository()

    /** 取得したダウンロード用の SignedURL */
    private var signedUrl: String? = null

    /** 取得したコンテンツの type */
    private var type: Int = 0

    /**
     * Last URL result, passed unchanged to downloadContent; it stays Failure until a load
     * finishes.
     */
    var state: CreativeParkApiClient.UrlResult = CreativeParkApiClient.UrlResult.Failure

    /**
     * ダウンロードURLを取得する
     *
     * @param printerId contents ID として渡す値
     * @param fileId ファイル ID
     * @return urlの取得の成否
     */
    suspend fun loadDownloadUrl(
        printerId: String,
        fileId: String
    ): FetchState {
        // printerId is passed as the contents ID argument.
        return when (val urlResult = api.requestDownloadUrl(printerId, fileId, environment)) {
            is CreativeParkApiClient.UrlResult.Success -> {
                this.signedUrl = urlResult.response.data.signedurl
                this.type = urlResult.response.data.type
                state = urlResult
                FetchState.Success
            }
            is CreativeParkApiClient.UrlResult.ConnectionError -> {
                state = urlResult
                FetchState.ConnectionError
            }
            is CreativeParkApiClient.UrlResult.Failure -> {
                state = urlResult
                FetchState.Failure
            }
        }
    }

    /**
     * contentsのダウンロードを行う
     *
     * @return ダウンロードの成否
     */
    suspend fun fetchDownload(): DownloadOutcome {
        return when (val downloaded =
            api.downloadContent(signedUrl, destination, type, environment, state)) {
            is CreativeParkApiClient.DownloadResult.Success -> {
                // Type 1 gives Doc and any other value gives Img; for example, type 0 or 2 both
                // become Img.
                val fileType: FileKind = if (type == 1) FileKind.Doc else FileKind.Img
                DownloadOutcome.Success(fileType, downloaded.file)
            }
            is CreativeParkApiClient.DownloadResult.Failure -> {
                DownloadOutcome.Failure
            }
            is CreativeParkApiClient.DownloadResult.ConnectionError -> {
                DownloadOutcome.ConnectionError
            }
        }
    }

    /**
     * fetchDownload() の結果
     */
    sealed class DownloadOutcome {
        /**
         * Carries the file kind taken from the stored type, not from the download result.
         */
        data class Success(val type: FileKind, val file: File) : DownloadOutcome()

        /** データ取得失敗 */
        data object Failure : DownloadOutcome()

        /** 通信障害（無通信、ネットワークエラー） */
        data object ConnectionError : DownloadOutcome()
    }

    sealed class FileKind {
        /**
         * ドキュメント
         */
        data object Doc : FileKind()

        /**
         * 画像
         */
        data object Img : FileKind()
    }

    sealed class FetchState {
        /**
         * 取得成功
         */
        data object Success : FetchState()

        /**
         * 取得の失敗
         */
        data object Failure : FetchState()

        /**
         * 無通信やネットワークエラーなどの場合の通信エラー
         */
        data object ConnectionError : FetchState()
    }

}
