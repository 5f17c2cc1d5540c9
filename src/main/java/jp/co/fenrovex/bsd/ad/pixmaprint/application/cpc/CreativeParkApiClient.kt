package jp.co.fenrovex.bsd.ad.pixmaprint.application.cpc

import androidx.annotation.Keep
import app.renneria.cpc.DownloadDirectory
import printer.Printer
import java.io.File

/**
 * CPC APIとの通信を行う
 */
internal interface CreativeParkApiClient {

    /**
     * contentsのダウンロードURLを取得する
     *
     * @param contentsId  contents ID
     * @param fileId      ファイル ID
     * @param environment プリンタリソース
     */
    suspend fun requestDownloadUrl(
        contentsId: String,
        fileId: String,
        environment: Printer,
    ): UrlResult

    /**
     * ダウンロードURLからファイルをダウンロードする
     *
     * @param signedUrl   署名付きURL
     * @param destination 保存先
     * @param type        ドキュメントのtype
     * @param environment プリンタリソース
     * @param urlResult   ダウンロードURL取得の結果
     */
    suspend fun downloadContent(
        signedUrl: String?,
        destination: DownloadDirectory,
        type: Int,
        environment: Printer,
        urlResult: UrlResult,
    ): DownloadResult

    @Keep
    data class ResponseBodyGetContentsDownloadUrlData(
        val data: Data
    )
    @Keep
    data class RequestBodyGetContentsDownloadUrl(
        val contentsId: String,
        val fileId: String,
    )
    /**
     * The repository treats type 1 as a document and every other value as an image.
     */
    @Keep
    data class Data(
        val signedurl: String,
        val type: Int,
    )

    /**
     * ダウンロードURL取得の結果
     */
    sealed class UrlResult {

        /** SignedURL と type の取得に成功した */
        data class Success(val response: ResponseBodyGetContentsDownloadUrlData) : UrlResult()

        /** 取得の失敗 */
        data object Failure : UrlResult()

        /** 通信障害 */
        data object ConnectionError : UrlResult()
    }

    /** ファイルのダウンロード結果 */
    sealed class DownloadResult {

        /** ファイル取得成功 */
        data class Success(val file: File) : DownloadResult()

        /** それ以外の失敗 */
        data object Failure : DownloadResult()

        /** 通信障害（無通信、ネットワークエラー） */
        data object ConnectionError : DownloadResult()
    }
}
