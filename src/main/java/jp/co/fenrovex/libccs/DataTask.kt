/*
 * Sends JSON requests to the CCB service (DELETE, GET with optional waiting on 202, POST, and
 * status polling), each carrying the library's User-Agent and a Bearer token. Every method builds
 * a request with two tags: a shared string that cancel() matches, and this task, which the network
 * interceptor uses to attach progress reporting. The request then runs through callWithRetry.
 * Responses are checked in one order: 401 raises CCBAuthRequired, any other status but 200 raises
 * TaskFailed with parsed error info, and a 200 body is read or parsed. All instances share one
 * lazily built OkHttpClient held in the companion object.
 */
package jp.co.fenrovex.libccs

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.EMPTY_REQUEST
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * データタスク.
 *
 * 本クラスはSDK内部で隠蔽され,アプリ側が直接インスタンスを生成することはない.
 */
internal class DataTask : AbstractTask() {
    /**
     * HTTP Client 生成.
     *
     * クライアントが存在すれば再利用する.
     *
     * @return [OkHttpClient].
     */
    private val client: OkHttpClient
        get() {
            // The lock is on the class, not the instance, because the client in the companion is
            // shared by every DataTask, and two threads must not both build it.
            synchronized(DataTask::class.java) {
            // The client is built once per process, and the connection timeout is read from the
            // settings only here, so later changes to it do not reach the client.
            if (mDataClient == null) {
                //ccb接続初期化情報
                val connectSet = (LibCCS.getInstance() as LibCCSImpl).getConnectSettings()
                val builder = OkHttpClient.Builder()
                //タイムアウト設定
                builder.readTimeout(DATA_READ_TIMEOUT_MSEC.toLong(), TimeUnit.MILLISECONDS)
                // The read timeout is fixed at 60 s by DATA_READ_TIMEOUT_MSEC; only the connect
                // timeout comes from the settings.
                builder.connectTimeout(connectSet.getConnectionTimeout().toLong(), TimeUnit.MILLISECONDS)
                // A network interceptor runs once per network exchange, so each attempt made by
                // callWithRetry has its response rewritten here.
                builder.networkInterceptors().add(object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val originalResponse = chain.proceed(chain.request())

                        //202応答は独自のステータスコードに置き換える.
                        if (originalResponse.code == 202) {
                            LogUtil.d("DataTask. addNetworkInterceptor. replace http status code 202")
                            val modifiedBuilder = originalResponse.newBuilder()
                            // 202 becomes 1202 so that get(url, true) can detect it. For get(url)
                            // and the other methods it is just another non-200 status and ends in
                            // TaskFailed. This branch returns before the progress wrapper is
                            // attached.
                            modifiedBuilder.code(CUSTOM_HTTP_ACCEPTED)
                            return modifiedBuilder.build()
                        }

                        val builder = originalResponse.newBuilder()
                        // Every request on this client must carry a DataTask tag or the !! throws;
                        // the wrapper reports download progress to that task's callback.
                        builder.body(ProgressResponseBody(originalResponse.body!!, chain.request().tag(DataTask::class.java)!!.progressListener))
                        return builder.build()
                    }
                })
                // The client is stored while the lock is still held, so any thread that enters
                // afterwards reuses it.
                mDataClient = builder.build()// クライアント生成

                // Logs the connect timeout actually applied to the built client.
                LogUtil.d("DataTask default timeout=" + mDataClient!!.connectTimeoutMillis)
            }

            return mDataClient as OkHttpClient
            }
        }

    /*
     *  キャンセル.
     */
    override fun cancel() {
        // Cancels every queued or running DATA_TASK_TAG call on the shared client, including calls
        // made by other DataTask instances. The client is built here if no request has built it yet.
        cancel(client, DATA_TASK_TAG)
    }

    /**
     * リトライ実行判定.
     *
     * HTTPステータスコードが 504 のとき, または 500 かつ CCSエラーコードが1000-1999のときリトライする.
     *
     * @param response HTTPレスポンスデータ.
     * @param maxCount リトライ回数の最大値. 0のとき実行しない.
     * @param retryCount 現在のリトライ回数(0のとき1回目の実行).
     * @return リトライ実行するか true/false.
     */
    override fun needsRetry(
        response: Response, maxCount: Int,
        retryCount: Int
    ): Boolean {
        val statusCode = response.code
        // The attempt limit is tested first, so a 500 or 504 on the last attempt is returned to
        // the caller rather than retried.
        if (!needsRetry(maxCount, retryCount)) {
            return false
        }

        // 500 and 1000 - 1999
        if (statusCode == 500) {
            try {
                // peekBody copies the body without consuming it, so the caller can still read the
                // same error body with string(). Long.MAX_VALUE lets the whole body be copied.
                val errorBody = response.peekBody(Long.MAX_VALUE)
                val code = JSONObject(errorBody.string()).optInt("code", 0)
                // Example: status 500 with a body code of 1500 is retried, while 2401 is not. A
                // missing code gives 0, so no retry.
                if (code in 1000..1999) {
                    return true
                }
            } catch (e: Exception) {
                // A failure to read or parse the body is only logged, and the 500 then falls
                // through to the 504 test and is not retried.
                LogUtil.e("needsRetry get error response body failed. ", e)
            }
        }

        // 504
        return statusCode == 504
    }

    /**
     * HTTP Delete実行.
     *
     * @param url URL.
     * @return JSONデータ.
     * @throws TaskFailed タスク実行失敗.
     */
    @Throws(TaskFailed::class, CCBAuthRequired::class)
    fun delete(url: String): JSONObject {
        LogUtil.i("DataTask delete. url=$url")

        // User-Agent取得
        val ua = (LibCCS.getInstance() as LibCCSImpl).getUserAgent()

        //ccbリクエストAuthorizationヘッダ生成
        val authToken = getCCBAuthorizationToken()

        //クライアント生成
        val client = client

        //RequestBuilder生成
        val builder = Request.Builder()
        builder.url(url)
        builder.header("User-Agent", ua)//User-Agent
        builder.header("Authorization", authToken)
        // EMPTY_REQUEST gives the DELETE a zero-length body.
        builder.method("DELETE", EMPTY_REQUEST)
        // cancel() compares the Any-keyed tag with DATA_TASK_TAG, and the network interceptor
        // reads the DataTask-keyed tag to report progress.
        builder.tag(Any::class.java, DATA_TASK_TAG)
        builder.tag(DataTask::class.java, this)
        //Request構築
        val request = builder.build()

        //レスポンス取得
        val response: Response
        try {
            // Canceled is turned into TaskFailed with code 1003, the code every method here uses
            // for cancellation.
            response = callWithRetry(client, request)
        } catch (e: IOException) {
            LogUtil.e("DataTask delete failed", e)
            throw TaskFailed(e)
        } catch (e: Canceled) {
            throw TaskFailed(1003, "Canceled")
        }

        //ステータスコード取得
        val statusCode = response.code
        //ボディ取得
        var body: String? = null
        try {
            val responseBody = response.body
            if (responseBody != null) {
                // string() reads the whole body and closes it, which releases the connection.
                body = responseBody.string()
            }
        } catch (e: IOException) {
            LogUtil.e("DataTask post failed", e)
            throw TaskFailed(e)
        }

        //ステータスコードチェック
        // A 401 means the CCB token is no longer accepted: the caller fetches a new one and retries.
        if (401 == statusCode) throw CCBAuthRequired()
        // Any other non-200 status, including 1202 for an accepted request, becomes TaskFailed
        // carrying the body's error details.
        if (200 != statusCode) {
            throw TaskFailed(getErrorInfoFromResponse(statusCode, body))
        }

        //JSON解析
        if (body != null) {
            // On a 200, DELETE accepts a missing or non-JSON body and returns an empty JSONObject,
            // whereas get throws in that case.
            try {
                return JSONObject(body)
            } catch (e: JSONException) {
                LogUtil.e("DataTask get json parse failed", e)
            }

        }
        return JSONObject()
    }

    /**
     * HTTP Get実行(HTTPステータスコード 200 のみ成功とする).
     *
     * @param url URL.
     * @return JSONデータ.
     * @throws TaskFailed タスク実行失敗.
     */
    @Throws(TaskFailed::class, CCBAuthRequired::class)
    operator fun get(url: String): JSONObject {
        // With acceptChecking false, a 202 (seen here as 1202) fails the 200 check and raises
        // TaskFailed.
        return get(url, false)
    }

    /**
     * HTTP Get実行.
     *
     * @param url URL
     * @param acceptChecking 202xのチェックフラグ
     * @return JSONデータ.
     * @throws TaskFailed タスク実行失敗.
     */
    @Throws(TaskFailed::class, CCBAuthRequired::class)
    operator fun get(url: String, acceptChecking: Boolean): JSONObject {
        var code: Int

        LogUtil.i("DataTask get. url=$url")

        // User-Agent取得
        val ua = (LibCCS.getInstance() as LibCCSImpl).getUserAgent()

        //ccbリクエストAuthorizationヘッダ生成
        val authToken = getCCBAuthorizationToken()

        //クライアント生成
        val client = client

        //RequestBuilder生成
        val builder = Request.Builder()
        builder.url(url)
        builder.header("User-Agent", ua)//User-Agent
        builder.header("Authorization", authToken)
        builder.tag(Any::class.java, DATA_TASK_TAG)
        // Both tags are needed for the same reasons as in delete: matching by cancel() and
        // progress reporting by the interceptor.
        builder.tag(DataTask::class.java, this)

        //Request構築
        val request = builder.build()

        //レスポンス取得
        var response: Response
        try {
            response = callWithRetry(client, request)
        } catch (e: IOException) {
            LogUtil.e("DataTask get failed", e)
            throw TaskFailed(e)
        } catch (e: Canceled) {
            throw TaskFailed(1003, "Canceled")
        }

        //ステータスコード取得
        code = response.code
        // Only with acceptChecking is the same request resent while it keeps answering 202. Each
        // pass waits retryInterval first, and each resend runs its own full retry loop.
        if (CUSTOM_HTTP_ACCEPTED == code && acceptChecking) {
            LogUtil.i("DataTask get. 202 retry.")
            val waitTime = (LibCCS.getInstance() as LibCCSImpl).getConnectSettings()
                .retryInterval
            // There is no attempt cap: the loop ends only when the status is not 1202, or when
            // TaskFailed leaves it.
            do {
                // The previous response is closed before it is replaced, releasing its connection;
                // a 202 body is never read.
                response.close()
                try {//指定時間待機
                    // The wait comes before every resend, including the first, so the 202 that
                    // started the loop is never followed by an immediate request.
                    sleep(waitTime.toLong())

                    //レスポンス取得
                    response = callWithRetry(client, request)//ここでリトライが発生する
                } catch (e: IOException) {
                    LogUtil.e("DataTask get failed", e)
                    throw TaskFailed(e)
                } catch (e: Canceled) {
                    throw TaskFailed(1003, "Canceled")
                }

                //ステータスコード取得
                code = response.code
            } while (CUSTOM_HTTP_ACCEPTED == code)
            LogUtil.i("DataTask get. 202 retry end.")
        }

        //ボディ取得
        var body: String? = null
        try {
            val responseBody = response.body
            if (responseBody != null) {
                body = responseBody.string()
            }
        } catch (e: IOException) {
            LogUtil.e("DataTask get failed", e)
            throw TaskFailed(e)
        }

        //ステータスコードチェック
        if (401 == code) throw CCBAuthRequired()
        if (200 != code) {
            throw TaskFailed(getErrorInfoFromResponse(code, body))
        }


        // Unlike delete, a 200 with no body is an error here, raised with code 1099.
        if (body == null) {
            LogUtil.e("DataTask get json body is null")
            throw TaskFailed(1099, "DataTask get failed")
        }

        //JSON解析
        try {
            // A JSON array or any other text that is not an object fails here and raises
            // TaskFailed.
            return JSONObject(body)
        } catch (e: JSONException) {
            LogUtil.e("DataTask get json parse failed", e)
            throw TaskFailed(e)
        }

    }

    /**
     * ポーリングステータス実行.
     *
     * `status` が `done`になるまでポーリング間隔でリトライ処理を実行する.<br></br>
     * キャンセルされるまで無限にリトライするため,呼び出し元で終了条件を定義する必要がある.
     *
     * タイムアウトは考慮していない.
     *
     * @param url URL
     * @return 変換ファイルステータス情報JSONデータ.
     * @throws TaskFailed
     * 1.通信エラーが発生した場合<br></br>
     * 2.例外が発生した場合<br></br>
     */
    @Throws(TaskFailed::class, CCBAuthRequired::class)
    fun poolingStatus(url: String): JSONObject {
        var code: Int

        LogUtil.i("DataTask poolingStatus. url=$url")

        // User-Agent取得
        val ua = (LibCCS.getInstance() as LibCCSImpl).getUserAgent()

        //ccbリクエストAuthorizationヘッダ生成
        val authToken = getCCBAuthorizationToken()

        //クライアント生成
        val client = client

        //RequestBuilder生成
        val builder = Request.Builder()
        builder.url(url)
        builder.header("User-Agent", ua)//User-Agent
        builder.header("Authorization", authToken)
        builder.tag(Any::class.java, DATA_TASK_TAG)
        builder.tag(DataTask::class.java, this)
        //Request構築
        val request = builder.build()

        // The flag is tested once per pass, so a cancel() during a processing wait ends polling
        // with code 1003 only after that wait has finished.
        while (false == isCanceled) {
            //レスポンス取得
            val response: Response
            try {
                // Each poll gets the full retry loop, so a 504, or a 500 with a code from 1000 to
                // 1999, is retried before the poll fails.
                response = callWithRetry(client, request)
            } catch (e: IOException) {
                LogUtil.e("DataTask poolingStatus failed", e)
                throw TaskFailed(e)
            } catch (e: Canceled) {
                throw TaskFailed(1003, "Canceled")
            }

            //ステータスコード取得
            code = response.code
            //ボディ取得
            var body: String? = null
            try {
                val responseBody = response.body
                if (responseBody != null) {
                    // string() consumes and closes each poll's response before the next poll is
                    // sent.
                    body = responseBody.string()
                }
            } catch (e: IOException) {
                LogUtil.e("DataTask poolingStatus failed", e)
                throw TaskFailed(e)
            }

            //ステータスコードチェック
            if (401 == code) throw CCBAuthRequired()
            if (200 != code) {
                throw TaskFailed(getErrorInfoFromResponse(code, body))
            }

            if (body == null) {
                LogUtil.e("DataTask get json body is null")
                throw TaskFailed(1099, "DataTask get failed")
            }

            //JSON解析
            try {
                val jsonRes = JSONObject(body)
                //"status"の値に応じて処理を分岐
                val status = jsonRes.getString("status")
                LogUtil.d("DataTask poolingStatus. status=$status")
                // Example: processing, processing, done makes three requests with two
                // pollingInterval waits and returns the third body.
                if ("done" == status) {
                    //doneの時はJSONを返す
                    return jsonRes
                } else if ("processing" == status) {
                    //processingの時は指定秒数待って、処理再実行
                    sleep(
                        (LibCCS.getInstance() as LibCCSImpl).getConnectSettings()
                            .pollingInterval.toLong()
                    )
                    // continue goes back to the isCanceled test at the top of the loop.
                    continue
                } else if ("error" == status) {
                    //errorの場合は終了
                    throw TaskFailed(1010, "DataTask poolingStatus. return status error.")
                } else {
                    //上記以外の場合は終了
                    throw TaskFailed(1099, "DataTask poolingStatus. status invalid")
                }

            } catch (e: JSONException) {
                LogUtil.e("DataTask poolingStatus json parse failed", e)
                throw TaskFailed(e)
            }

        }
        // Reached only when the flag is already set at the top of the loop, for example when
        // cancel() ran before this call or during a processing wait.
        throw TaskFailed(1003, "Canceled")
    }

    /**
     * HTTP Post実行.
     *
     * @param url URL.
     * @param json 送信するJSONデータ.
     * @throws TaskFailed タスク実行失敗.
     */
    @Throws(TaskFailed::class, CCBAuthRequired::class)
    fun post(url: String, json: JSONObject) {
        val jsonTxt: String
        val mediaType = "application/json".toMediaTypeOrNull()

        LogUtil.i("DataTask post. url=$url")

        // User-Agent取得
        val ua = (LibCCS.getInstance() as LibCCSImpl).getUserAgent()

        //ccbリクエストAuthorizationヘッダ生成
        val authToken = getCCBAuthorizationToken()

        //クライアント生成
        val client = client

        // The object is serialized once, so every retry in callWithRetry resends the same request
        // body.
        jsonTxt = json.toString()

        //RequestBuilder生成
        val builder = Request.Builder()
        builder.url(url)
        builder.header("User-Agent", ua)//User-Agent
        builder.header("Authorization", authToken)
        //JSONリクエストボディ生成(文字コード指定がなければUTF-8)
        val reqBody = jsonTxt.toRequestBody(mediaType)
        builder.method("POST", reqBody)
        builder.tag(Any::class.java, DATA_TASK_TAG)
        builder.tag(DataTask::class.java, this)

        //Request構築
        val request = builder.build()

        //レスポンス取得
        val response: Response
        try {
            response = callWithRetry(client, request)
        } catch (e: IOException) {
            LogUtil.e("DataTask post failed", e)
            throw TaskFailed(e)
        } catch (e: Canceled) {
            throw TaskFailed(1003, "Canceled")
        }

        //ステータスコード取得
        val statusCode = response.code
        //ボディ取得
        var body: String? = null
        // post returns nothing, so the body is read only to build error info for a non-200
        // response.
        try {
            val responseBody = response.body
            if (responseBody != null) {
                body = responseBody.string()
            }
        } catch (e: IOException) {
            LogUtil.e("DataTask post failed", e)
            throw TaskFailed(e)
        }

        //ステータスコードチェック
        if (401 == statusCode) throw CCBAuthRequired()
        // A 200 ends post with no result, and any other status raises TaskFailed with the parsed
        // error info.
        if (200 != statusCode) {
            throw TaskFailed(getErrorInfoFromResponse(statusCode, body))
        }
    }

    /**
     * The companion holds the one client shared by all DataTask instances; the client getter
     * writes it only while holding the DataTask class lock.
     */
    companion object {

        // データタスク用HTTPクライアント
        private var mDataClient: OkHttpClient? = null

        /**
         * ccb用のAuthorizationトークン生成
         *
         * @return CCB用のBearerトークン
         */
        @JvmStatic
        fun getCCBAuthorizationToken(): String {
            // The token is read on every call, so a token refreshed after CCBAuthRequired reaches
            // the next request. The result is the word Bearer, one space and the token.
            val builder = StringBuilder()
            builder.append("Bearer ")
            val token = (LibCCS.getInstance() as LibCCSImpl).getCCBToken()
            builder.append(token)
            return builder.toString()
        }


        /**
         * 202x上書きステータスコード
         */
        private const val CUSTOM_HTTP_ACCEPTED = 1202

        /**
         * 408エラー用エラーコード
         */
        private const val CUSTOM_HTTP_CLIENT_TIMEOUT = 1408

        /**
         * データ読み込みタイムアウト(msec).
         */
        private const val DATA_READ_TIMEOUT_MSEC = 60 * 1000
        /**
         * Stored as each request's Any-keyed tag; cancel() cancels every call on the shared client
         * whose tag equals it, including calls from other DataTask instances.
         */
        private const val DATA_TASK_TAG = "cmsLibDataTask"// dataTask向け処理のTag
    }

}
