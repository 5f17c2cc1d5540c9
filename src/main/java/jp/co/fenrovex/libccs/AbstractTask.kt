/*
 * Runs an OkHttp request with a retry count and interval taken from the library's connect
 * settings. A subclass decides whether a response should be retried, and a fixed rule sorts
 * IOExceptions into retried and rethrown. cancel(client, tag) cancels queued and running calls by
 * tag and sets a flag, which is checked after each retry wait. Download progress flows from
 * ProgressResponseBody's counting source, through a listener built from progressListener, to the
 * callback stored by setProgressCallback, turned into a whole-number percentage on the way. Error
 * responses are turned into LibCCS.ErrorInfo from the body's JSON.
 */
package jp.co.fenrovex.libccs

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * <pre>
 * タスククラスのための抽象クラス.
 *
 * リトライ処理, キャンセル操作を提供.
 * </pre>
 */
internal abstract class AbstractTask {
    /** プログレスイベントハンドラ.  */
    private var progressCallback: LibCCS.ProgressCallback? = null

    /** キャンセル済みフラグ. */
    var isCanceled = false

    // ------------------------------------------------------------------
    // メソッド
    // ------------------------------------------------------------------

    /**
     * リトライ設定によるリトライ実行.
     *
     *
     * リトライ設定に従い, HTTP(HTTPs)によるリクエスト送信(送信とレスポンス受信)を行う.<br></br>
     * レスポンスのリトライ判定は [needsRetry] (レスポンス版) に従う.
     * 通信中に発生した例外は以下のケースでリトライ対象となる:
     *
     *  * [SocketTimeoutException] または [ConnectException] が発生したとき.
     *  * 上記以外のIO例外 が発生したとき.(InterruptedIOException, UnknownHostException, SSLHandshakeException, SSLPeerUnverifiedExceptionを除く)
     *
     *
     * @param client OkHttpClient
     * @param request Request
     * @return [Response]
     * @throws [IOException] 通信中にエラーが発生したとき.
     * @throws [Canceled] タスクがキャンセルされたとき.
     */
    @Throws(IOException::class, Canceled::class)
    fun callWithRetry(client: OkHttpClient, request: Request): Response {
        // The settings are read anew on each call, so a changed retry count or interval applies to
        // the next request; the cast requires the singleton to be a LibCCSImpl.
        val connectSet = (LibCCS.getInstance() as LibCCSImpl).getConnectSettings()
        val maxCount = connectSet.getRetryCount()
        val interval = connectSet.getRetryInterval()

        // The range is inclusive, so maxCount = 2 gives up to three attempts. At retryCount 2,
        // needsRetry(maxCount, retryCount) is false, so that attempt's response is returned or its
        // exception rethrown.
        for (retryCount in 0..maxCount) {
            if (retryCount > 0) {
                LogUtil.i("Retry. retryCount=" + retryCount)
            }

            try {
                // execute() blocks the calling thread until the response headers arrive or an
                // IOException is thrown.
                val response = client.newCall(request).execute()

                // The base rule never retries a response; DataTask overrides it. A retried
                // response is replaced by the next attempt's response for the same Request.
                if (!needsRetry(response, maxCount, retryCount)) {
                    return response
                }
            } catch (e: IOException) {
                // Timeouts, refused connections and other plain IOExceptions are retried while
                // attempts remain. Interrupts, unknown hosts and TLS failures are rethrown at
                // once.
                if (!needsRetry(e, maxCount, retryCount)) {
                    throw e
                }
            }

            // リトライ実行
            sleep(interval.toLong())

            // Cancellation is only noticed here, after a retry wait, so a first attempt that
            // succeeds is returned even if cancel() has already run.
            if (this.isCanceled) {
                throw Canceled()
            }
        }
        // With the needsRetry rules here and in DataTask, the last pass always returns or throws.
        // This line is therefore reached only when maxCount is negative and the loop body never
        // runs.
        throw IllegalStateException("Reach Illegal Route.")
    }

    /**
     * 指定したタグを持つ待機中・実行中の呼び出しをキャンセルする.
     *
     * @param client OkHttpClient
     * @param tag リクエストのタグ
     */
    fun cancel(client: OkHttpClient, tag: String) {
        // 待機中の呼び出し
        for (call in client.dispatcher.queuedCalls()) {
            // Matches the Any-keyed tag that DataTask requests carry; any call on this client
            // without such a tag makes the !! throw.
            if (call.request().tag(Any::class.java)!! == tag) {
                call.cancel()
            }
        }
        // 実行中の呼び出し
        for (call in client.dispatcher.runningCalls()) {
            // Running calls are cancelled as well; OkHttp makes their blocked execute() fail with
            // an IOException.
            if (call.request().tag(Any::class.java)!! == tag) {
                call.cancel()
            }
        }
        // The flag is set after the calls are cancelled, and nothing here resets it, so the
        // instance stays cancelled for all later requests and polling loops.
        isCanceled = true
    }

    /**
     * リトライ実行判定.
     *
     * 指定したリトライ回数に達してなければ `true` を返す.
     *
     * @param maxCount リトライ回数の最大値. 0のとき実行しない.
     * @param retryCount 現在のリトライ回数(0のとき1回目の実行).
     * @return リトライ実行するか true/false.
     */
    fun needsRetry(maxCount: Int, retryCount: Int): Boolean {
        // retryCount counts the attempts already made; with maxCount 0 this is false at once, so
        // exactly one attempt is made.
        return retryCount < maxCount
    }

    /**
     * リトライ実行判定.
     *
     * HTTPレスポンスに応じてリトライ実行の判定を行う.
     * 既定ではリトライしない.
     *
     * @param response HTTPレスポンスデータ.
     * @param maxCount リトライ回数の最大値. 0のとき実行しない.
     * @param retryCount 現在のリトライ回数(0のとき1回目の実行).
     * @return リトライ実行するか true/false.
     */
    open fun needsRetry(
        response: Response, maxCount: Int,
        retryCount: Int
    ): Boolean {
        // An override must also test needsRetry(maxCount, retryCount), as DataTask does; otherwise
        // the loop can run out and reach the IllegalStateException.
        return false
    }

    /**
     * リトライ実行判定.
     *
     * 発生した例外に応じてリトライ実行の判定を行う.
     *
     * @param network ネットワーク通信.
     * @param maxCount リトライ回数の最大値. 0のとき実行しない.
     * @param retryCount 現在のリトライ回数(0のとき1回目の実行).
     * @return リトライ実行するか true/false.
     */
    private fun needsRetry(
        network: Exception, maxCount: Int,
        retryCount: Int
    ): Boolean {
        // リトライ回数が残っていなければリトライ実行しない.
        if (!needsRetry(maxCount, retryCount)) {
            // The attempt limit is tested before the exception type, so even a timeout is rethrown
            // on the last attempt.
            return false
        }

        // SocketTimeoutException であればリトライ.
        if (network is SocketTimeoutException) {
            // SocketTimeoutException is a subclass of InterruptedIOException, so it must be tested
            // before the InterruptedIOException branch below, which refuses retries.
            return true
        }

        // ConnectException であればリトライ.
        if (network is ConnectException) {
            // Branch order matters: UnknownHostException and both SSL exceptions are IOExceptions,
            // so they must come before the final IOException test, which retries.
            return true
        } else if (network is InterruptedIOException) {
            // SocketTimeoutException 以外の InterruptedIOException はリトライしない.
            return false
        } else if (network is UnknownHostException) {
            // UnknownHostException の場合はリトライしない.
            return false
        } else if (network is SSLHandshakeException) {
            // SSLHandshakeException の場合はリトライしない.
            return false
        } else if (network is SSLPeerUnverifiedException) {
            // SSLPeerUnverifiedException の場合はリトライしない.
            return false
        } else if (network is IOException) {
            // 上記以外のIOExceptionはリトライ実行.
            return true
        }

        // Reached only for an exception that is not an IOException; callWithRetry passes only
        // IOExceptions.
        return false
    }

    /**
     * 指定ミリ秒数待機させる.
     *
     * 内部で [Object.wait] を呼び出すが,例外は握り潰す.
     *
     * @param msec ミリ秒単位の待機時間.
     */
    @Synchronized
    fun sleep(msec: Long) {
        // wait() needs this object's monitor, which @Synchronized supplies. The monitor is
        // released during the wait, and a notify on this object or an interrupt ends the wait
        // early.
        try {
            // A zero or negative value returns at once, whereas wait(0) would wait until notified.
            if (msec > 0) {
                (this as Object).wait(msec)
            }
        } catch (ignored: InterruptedException) {
        }
    }

    /**
     * 進捗イベントハンドラを設定する.
     *
     * @param progressCallback 進捗イベントハンドラ
     */
    fun setProgressCallback(progressCallback: LibCCS.ProgressCallback?) {
        // The callback is read at each progress update, so it can be set or cleared while a
        // download is running.
        this.progressCallback = progressCallback
    }

    /**
     * 進捗イベントリスナー.
     *
     * @return 進捗イベントリスナー
     */
    val progressListener: ProgressListener
        get() = object : ProgressListener {
            // The progressListener getter builds a new listener on each access, and every one of
            // them reads the task's current progressCallback.
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                if (progressCallback != null) {
                    // This is an integer percentage: 512000 of 2048000 bytes gives 25.
                    // ProgressResponseBody calls update only when contentLength is positive, so
                    // this division never sees zero from it.
                    val progress = bytesRead * 100 / contentLength
                    LogUtil.d("progress : $progress% done")
                    progressCallback!!.progress(progress.toInt())
                }
            }
        }

    // ------------------------------------------------------------------
    // アブストラクトメソッド
    // ------------------------------------------------------------------

    /**
     * キャンセル.
     */
    abstract fun cancel()

    // ------------------------------------------------------------------
    // インターフェース
    // ------------------------------------------------------------------

    /**
     * 進捗イベントハンドラ.
     */
    interface ProgressListener {
        // done is true on the read that reaches the end of the stream.
        fun update(bytesRead: Long, contentLength: Long, done: Boolean)
    }

    // ------------------------------------------------------------------
    // クラス : 進捗イベントレスポンスボディ
    // ------------------------------------------------------------------

    /**
     * 進捗イベントレスポンスボディ.
     *
     * レスポンスボディに対し進捗イベントハンドラを関連付ける.
     */
    class ProgressResponseBody(
            private val responseBody: ResponseBody,
            private val progressListener: ProgressListener
    ) : ResponseBody() {
        /**
         * Created on the first source() call and then reused, so every read goes through one
         * counting wrapper.
         */
        private var bufferedSource: BufferedSource? = null

        override fun contentType(): MediaType? {
            return this.responseBody.contentType()
        }

        override fun contentLength(): Long {
            return this.responseBody.contentLength()
        }

        override fun source(): BufferedSource {
            if (bufferedSource == null) {
                // The raw source is wrapped only once; a new wrapper on each call would restart
                // totalBytesRead at zero.
                bufferedSource = source(this.responseBody.source()).buffer()
            }
            return bufferedSource as BufferedSource
        }

        private fun source(source: Source): Source {
            return object : ForwardingSource(source) {
                /**
                 * The counter lives in the wrapper, so it counts the bytes of this one response
                 * body.
                 */
                var totalBytesRead = 0L

                @Throws(IOException::class)
                override fun read(sink: Buffer, byteCount: Long): Long {
                    val bytesRead = super.read(sink, byteCount)
                    // 進捗イベント
                    val contentLength = responseBody.contentLength()
                    // An unknown length (-1) or an empty body produces no progress events at all.
                    if (contentLength > 0) {
                        // At the end of the stream, read returns -1, which adds nothing, and the
                        // update reports done = true with the final total.
                        totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                        progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1L)
                    }
                    return bytesRead
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // メソッド
    // ------------------------------------------------------------------

    /**
     * エラーレスポンス情報を生成する.
     *
     * @param httpStatus HTTPステータスコード
     * @param json エラーレスポンスJSON文字列
     * @return エラーレスポンス情報
     */
    fun getErrorInfoFromResponse(httpStatus: Int, json: String?): LibCCS.ErrorInfo {
        // A missing body keeps the status unchanged and gives a generic message.
        if (json == null) {
            return LibCCS.ErrorInfo(httpStatus, "http status not success")
        }

        try {
            val jsonObj = JSONObject(json)
            // Missing keys fall back to the opt defaults instead of throwing, so any JSON object
            // parses.
            val code = jsonObj.optInt("code")
            val fields = jsonObj.optString("fields")
            val message = jsonObj.optString("message")
            var mHttpStatus = httpStatus
            // Example: status 500 with code 2401 yields ErrorInfo(1401, ...), while status 500
            // with code 1500 keeps 500.
            if (httpStatus == 500 && code == 2401) {
                // 500 かつ コード2401 はエラーコード1401として扱う
                mHttpStatus = 1401
            }
            return LibCCS.ErrorInfo(
                    mHttpStatus, "Error Response. code="
                    + code + ", fields=" + fields + ", message=" + message
            )
        } catch (e: JSONException) {
            // Text that is not a JSON object, such as an HTML error page, ends here with the same
            // generic message as a missing body.
            LogUtil.e("JSON Parse Error", e)
            return LibCCS.ErrorInfo(httpStatus, "http status not success")
        }

    }

}
