/*
 * Runs one HTTP DELETE of a cloud document, whose ID and connection settings come from a shared
 * parameter map, and reports the outcome to an optional listener. run checks DocumentId;
 * deleteRequest reads the other settings and loops over attempts. Each attempt gets a fresh
 * connection from getAPOHttpLibrary and a response classified by getResult, which may block in
 * delayRetryAttempt before the next try. Both exceptions and HTTP statuses are reduced to a result
 * type and a comment code, and only result type 201 leads to another attempt, bounded by
 * RetryCount and by cancellation. The listener gets a delete event after the loop and a finish
 * event at the end of run.
 */
package jp.co.fenrovex.oip.android.cnps.dc.thread;

import app.compose.util.ComposeUtil;

import printer.flow.LogFormatter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

import jp.co.fenrovex.oip.android.cnps.dc.CbioResultType;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpDeleteEvent;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpDeleteListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.HttpResponseChecker;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperation;

import app.http2.HttpConnection;
import app.http2.HttpResponse;
import app.valmevex.ResponseMapper;

/**
 * The operation that requests the delete.
 */
public class DeleteOperation extends CbioOperation {

    /**
     * The class code.
     */
    private static final int CLASS_CODE = 4;

    /**
     * The listener.
     */
    private HttpDeleteListener mListener = null;

    /**
     * The parameter.
     */
    private final HashMap<String, Object> mParameter;

    /**
     * 引数付コンストラクタ.<br>
     * <br>
     *
     * @param param 設定値
     */
    public DeleteOperation(final HashMap<String, Object> param) {
        // Keeps the caller's map itself, not a copy; every read below locks this same map, so
        // other code synchronizing on it can update settings without interleaving with those
        // reads.
        this.mParameter = param;
    }

    /**
     * 待ち時間の指定に従って待ちを行う.<br>
     * <br>
     *
     * @param teardown 待ちを行うHTTPレスポンス
     * @param userRetrySec ユーザ指定の待ち時間
     * @param responseRetrySec レスポンスSRIの待ち時間
     * @param statusCode ステータスコード
     */
    private void delayRetryAttempt(final HttpResponse teardown,
            final int userRetrySec, final int responseRetrySec,
            final int statusCode) {

        // A negative user value means none was given: the server's Retry-After header, or 30
        // seconds without one, becomes the bound instead. Example: userRetrySec -1, header "10"
        // and responseRetrySec 5 give sec 10, then waitSec 5.
        int sec = userRetrySec;
        if (userRetrySec < 0) {
            // レスポンスヘッダのRetry-Afterが設定されていれば見に行く
            String retryAfter = teardown.getHeader("Retry-After");
            if (retryAfter != null) {
                // A Retry-After given in date form rather than seconds makes parseInt throw
                // NumberFormatException. The default wait is used in that case.
                try {
                    sec = Integer.parseInt(retryAfter);
                } catch (final NumberFormatException e) {
                    sec = 30;
                }
            } else {
                // デフォルト値を入れておく
                sec = 30;
            }
        }
        // 待ち時間は上限を超えないようにする
        int waitSec = responseRetrySec;
        // waitSec ends as the smaller of responseRetrySec and sec, so a zero or negative result
        // skips the sleep loop entirely.
        if (waitSec > sec) {
            waitSec = sec;
        }

        CbioLog.outObjectInfo(10, this, "getResult", "DELETE HTTP"
                + statusCode + "_WAIT:" + waitSec + "s");

        // Sleeps in one-second steps so a cancellation is noticed within about a second rather
        // than after the whole wait. The connection from deleteRequest is still open meanwhile,
        // because it is disconnected in that method's finally block after getResult returns.
        for (int i = 0; i < waitSec; ++i) {
            // ウェイト
            try {
                // An interrupt during a sleep is not rethrown; it is recorded through
                // setCanceledTrue and the loop goes on to its next step.
                Thread.sleep(1000);
                if (isCanceled()) {
                    // キャンセル要求を受けている場合は抜ける
                    break;
                }
            } catch (final InterruptedException e) {
                // InterruptedException発生時の処理
                super.setCanceledTrue();
            }
        }
    }

    /**
     * DELETEリクエストを送信する.<br>
     * <br>
     * [説明] <br>
     * <br>
     *
     * @param method HTTPメソッド
     */
    private void deleteRequest(final String method) {

        // Only "DELETEDOCUMENT" does anything; any other method string returns with no request and
        // no listener event. run is the only caller shown and always passes this value.
        if (method.equals("DELETEDOCUMENT")) {
            CbioLog.outObjectMethod(3, this, "deleteRequest:DeleteDocument");

            String serverName;
            int connectionTimeout;
            int readTimeout;
            int retryCount;
            int retryMinInterval;
            int retryMaxInterval;
            String authorization;
            String documentId;
            String userAgent;
            String proxyHost;
            int proxyPort;
            String proxyUser;
            String proxyPassword;

            // The settings are copied to locals while the map's monitor is held, so the whole
            // attempt loop works from one snapshot even if the map changes later. Each int setting
            // is cast from Object, so a missing key throws NullPointerException and a non-Integer
            // value throws ClassCastException here, before any request.
            synchronized (mParameter) {

                // サーバ名を取得
                serverName = (String) mParameter.get("ServerName");

                // タイムアウト時間の取得
                connectionTimeout = (int) mParameter.get("ConnectionTimeout");
                readTimeout = (int) mParameter.get("ReadTimeout");
                retryCount = (int) mParameter.get("RetryCount");
                retryMinInterval = (int) mParameter.get("RetryMinInterval");
                retryMaxInterval = (int) mParameter.get("RetryMaxInterval");
                // 認証情報
                // アクセストークン取得
                authorization = (String) mParameter
                        .get("AuthorizationToken");
                // 公式ドキュメントID
                documentId = (String) mParameter.get("DocumentId");

                userAgent = (String) mParameter.get("UserAgent");

                // プロキシ関連設定値を取得
                proxyHost = (String) mParameter.get("ProxyName");
                proxyPort = (int) mParameter.get("ProxyPort");
                proxyUser = (String) mParameter.get("ProxyUser");
                proxyPassword = (String) mParameter.get("ProxyPassword");
            }

            ComposeUtil.logInfo(connectionTimeout, 2, "ConnectionTimeout:",
                    this.getClass().getName(), "deleteRequest:DeleteDocument");
            ComposeUtil.logInfo(readTimeout, 2, "ReadTimeout:",
                    this.getClass().getName(), "deleteRequest:DeleteDocument");
            ComposeUtil.logInfo(retryCount, 2, "RetryCount:",
                    this.getClass().getName(), "deleteRequest:DeleteDocument");
            ComposeUtil.logInfo(retryMinInterval, 2, "RetryMinInterval:",
                    this.getClass().getName(), "deleteRequest:DeleteDocument");
            ComposeUtil.logInfo(retryMaxInterval, 2, "RetryMaxInterval:",
                    this.getClass().getName(), "deleteRequest:DeleteDocument");

            String serverValue;
            if (method.equals("DELETEDOCUMENT")) {
                // documentId is read from the map again rather than passed from run, so it can
                // differ from the value run checked; null becomes an empty string so the format
                // below still yields a path.
                if (documentId == null) {
                    documentId = "";
                }
                CbioLog.outStaticInfo(2, this.getClass()
                                .getName(), "deleteRequest:DeleteDocument",
                        "DocumentId:" + documentId);
                // Example: ServerName S and DocumentId d1 give S + "/api/mob/1.0/documents/d1",
                // and serverName is overwritten with that full request URL.
                serverValue = serverName + "/api/mob/1.0/documents/%s";
                serverName = String.format(serverValue, documentId);
            } else {
                String convertJobId = "";
                CbioLog.outStaticInfo(2, this.getClass()
                                .getName(), "deleteRequest:DeleteDocument",
                        "ConvertJobId:" + convertJobId);
                serverName = String.format(serverName
                        + "/api/mob/1.0/convertjobs/%s", convertJobId);
            }
            // The access token and the proxy password are not passed to any of these log calls.
            LogFormatter.logValue(2, "UserAgent:", userAgent,
                    this.getClass().getName(), "deleteRequest:DeleteDocument");
            LogFormatter.logValue(2, "ProxyName:", proxyHost,
                    this.getClass().getName(), "deleteRequest:DeleteDocument");
            ComposeUtil.logInfo(proxyPort, 2, "ProxyPort:",
                    this.getClass().getName(), "deleteRequest:DeleteDocument");
            LogFormatter.logValue(2, "ProxyUser:", proxyUser,
                    this.getClass().getName(), "deleteRequest:DeleteDocument");

            // Null token and proxy fields become empty strings before reaching the connection; an
            // empty token still yields an Authorization header of just "Bearer " in
            // getAPOHttpLibrary.
            if (authorization == null) {
                authorization = "";
            }

            if (proxyHost == null) {
                proxyHost = "";
            }
            if (proxyUser == null) {
                proxyUser = "";
            }
            if (proxyPassword == null) {
                proxyPassword = "";
            }

            CbioLog.outStaticInfo(2, this.getClass().getName(),
                    "deleteRequest:DeleteDocument", "execute url:"
                    + serverName);

            int retryCounter;
            // Integer.MAX_VALUE is the marker the 201 case below tests for unlimited retries.
            if (retryCount < 0) {
                retryCount = Integer.MAX_VALUE;
            }
            retryCounter = 0;
            // 応答ヘッダ情報
            int resultCode = 0;
            int resultCommentCode = 0;
            // HTTPレスポンスコード格納用
            int statusCode = 1002;
            boolean breakFlag = false;

            HttpConnection con;
            do {
                // Reset at the top of every attempt so a status from an earlier try is not
                // reported for a later one that threw.
                statusCode = 1002;
                con = null;
                try {
                    // A new connection is built for every attempt and disconnected in the finally
                    // block whatever the outcome. A malformed URL raises MalformedURLException, an
                    // IOException, and goes through the IOException branch.
                    con = this.getAPOHttpLibrary("DELETE", connectionTimeout,
                            readTimeout, proxyHost, proxyPort, proxyUser,
                            proxyPassword, authorization, userAgent);
                    // HTTP接続のリクエストを送信する
                    HttpResponse teardown = con
                            .execute(new URL(
                                    serverName));

                    // HTTPリクエストに応じた結果を受け取る
                    HashMap<String, Integer> result = this.getResult(
                            teardown, retryMinInterval, retryMaxInterval);
                    // For status 502 or 504, getResult has already slept before returning, so the
                    // retry delay happens inside this try and not in the switch below.
                    if (result.containsKey("statusCode")) {
                        statusCode = result.get("statusCode");
                    }
                    if (result.containsKey("commentCode")) {
                        resultCommentCode = result.get("commentCode");
                    }
                    if (result.containsKey("resultType")) {
                        resultCode = result.get("resultType");
                        if (resultCode == 0) {
                            // ステータスが0 の場合は初期化
                            retryCounter = 0;
                        }
                    }
                    CbioLog.outStaticInfo(11, this.getClass()
                                    .getName(), "deleteRequest:DeleteDocument",
                            "http result code:" + statusCode);
                } catch (final UnknownHostException e) {
                    // DNSルックアップ失敗時の処理
                    CbioLog.outObjectError(
                            this.getClass().getName(),
                            "deleteRequest:DeleteDocument",
                            "UnknownHostException:"
                                    + e.getMessage());
                    // 結果情報を取り出し(UnknownHostException発生)
                    final int unknownHostException = 90;
                    // A failed host lookup is final: result type 200 is not 201, so the switch
                    // below ends the loop.
                    resultCode = 200;
                    resultCommentCode = unknownHostException;

                } catch (final SocketTimeoutException e) {
                    // タイムアウト発生時の処理
                    CbioLog.outObjectError(
                            this.getClass().getName(),
                            "deleteRequest:DeleteDocument",
                            "SocketTimeoutException:"
                                    + e.getMessage());
                    // 結果情報を取り出し(リトライ発生)
                    final int socketTimeoutException = 92;
                    // A socket timeout gets result type 201, so it is retried like a 502 or 504,
                    // but with no delay between the attempts.
                    resultCode = 201;
                    resultCommentCode = socketTimeoutException;

                } catch (final IOException e) {
                    // 通信異常発生時の処理
                    CbioLog.outObjectError(this.getClass().getName(),
                            "deleteRequest:DeleteDocument", "IOException:"
                            + e.getMessage());
                    int ioRetry;
                    // HttpResponseChecker.isRequestRetry decides whether this I/O failure is
                    // retried (201) or final (200); either way the comment code is 93. The two
                    // subclass catches above must stay before this IOException catch, since Java
                    // rejects a catch for a subtype placed after its supertype.
                    if (HttpResponseChecker.isRequestRetry(e)) {
                        // httpRetryResult をリトライとする
                        ioRetry = 201;
                    } else {
                        // httpRetryResult を正常系とする
                        ioRetry = 200;
                    }
                    // 結果情報を取り出し
                    final int ioException = 93;
                    resultCode = ioRetry;
                    resultCommentCode = ioException;

                } catch (final Throwable e) {
                    // 上記以外の例外発生時の処理
                    CbioLog.outObjectError(this.getClass().getName(),
                            "deleteRequest:DeleteDocument", "Throwable:"
                            + e.getMessage());
                    // 結果情報を取り出し(CNJOB_SERVICE_ERROR発生)
                    final int convertCnjobServiceError = 94;
                    // Any other Throwable, such as a runtime exception from the connection
                    // library, is final with comment code 94.
                    resultCode = 200;
                    resultCommentCode = convertCnjobServiceError;
                } finally {
                    // コネクションの切断処理
                    if (con != null) {
                        // The connection is closed before the retry decision, so a later attempt
                        // never reuses it.
                        con.disconnect();
                        con = null;
                    }
                }

                // リトライ判定
                switch (resultCode) {
                    case 201:
                        retryCounter++;
                        // A negative RetryCount was turned into MAX_VALUE, so it means unlimited.
                        // Resetting the counter keeps "retryCounter > retryCount" false, and only
                        // a non-201 result or a cancellation ends the loop.
                        if (retryCount == Integer.MAX_VALUE) {
                            // 最大数を指定したときはカウンタを生かしておく
                            retryCounter = 0;
                        }
                        // Example with RetryCount 2: three 201 results raise retryCounter to 1, 2
                        // and 3, and only 3 > 2 stops, so at most three attempts are made;
                        // RetryCount 0 allows just one.
                        if (retryCounter > retryCount) {
                            // リトライ回数カウントを終えたら
                            breakFlag = true;
                        }
                        break;

                    default:
                        // Every result type other than 201, including 0 for 2xx and 600, 203, 202
                        // and 200, ends the loop after that attempt.
                        breakFlag = true;
                        break;
                }
            } while (!breakFlag && !isCanceled());

            // The event carries kind 5, the last attempt's HTTP status or 1002 if it threw, and a
            // code built from CLASS_CODE with that attempt's comment code and result type.
            if (mListener != null) {
                final int asyncCode = CbioResultType.getResultCode(
                        CLASS_CODE, 0,
                        resultCommentCode, resultCode);

                final HttpDeleteEvent event = new HttpDeleteEvent(
                        5, statusCode,
                        asyncCode);
                mListener.deleteNotify(event);
            }
        }
    }

    /**
     * Builds a configured connection for one attempt; the token is always sent as a Bearer
     * Authorization header, while User-Agent is set only for a non-null setting, since
     * deleteRequest never defaults it.
     */
    private HttpConnection getAPOHttpLibrary(final String method,
            final int connectTimeout,
            final int readTimeout,
            final String host,
            final int port,
            final String user,
            final String password,
            final String authorization,
            final String userAgent) {
        final HttpConnection http = new HttpConnection();
        http.method = method;
        http.connectTimeout = connectTimeout;
        http.readTimeout = readTimeout;
        http.proxyHost = host;
        http.proxyPort = port;
        http.proxyUser = user;
        http.proxyPassword = password;
        String bearerToken = "Bearer " + authorization;

        http.setHeader("Authorization", bearerToken);
        if (userAgent != null) {
            http.setHeader("User-Agent", userAgent);
        }
        return http;
    }

    /**
     * HTTPレスポンスの結果を取り出す.<br>
     * <br>
     * [説明] <br>
     * HTTPレスポンスの結果からレスポンスコードを取り出す<br>
     * 各リクエストのレスポンスコードに応じた結果を取得<br>
     * <br>
     *
     * @param teardown HTTPレスポンス
     * @return 結果情報
     */
    private HashMap<String, Integer> getResult(final HttpResponse teardown,
            final int userRetrySec, final int responseRetrySec) {

        HashMap<String, Integer> resultMap = new HashMap<>();

        // HTTPレスポンスコードの取り出し
        int statusCode = teardown.statusCode;

        // Each case hands ResponseMapper.putPair a comment code and a result type. Statuses 200 to
        // 206 give result type 0, 400, 401, 403, 404, 500, 501 and 503 give 600, 407 gives 203,
        // and 502 and 504 give 201, the only type deleteRequest retries.
        switch (statusCode) {
            case 200:
                ResponseMapper.putPair(34, resultMap, "commentCode", 0, "resultType");
                // ステータスコードに応じた処理を行う
                break;
            case 201:
                ResponseMapper.putPair(35, resultMap, "commentCode", 0, "resultType");
                // ステータスコードに応じた処理を行う
                break;
            case 202:
                ResponseMapper.putPair(36, resultMap, "commentCode", 0, "resultType");
                // ステータスコードに応じた処理を行う
                break;
            case 203:
                ResponseMapper.putPair(37, resultMap, "commentCode", 0, "resultType");
                // ステータスコードに応じた処理を行う
                break;
            case 204:
                ResponseMapper.putPair(38, resultMap, "commentCode", 0, "resultType");
                // ステータスコードに応じた処理を行う
                break;
            case 205:
                ResponseMapper.putPair(39, resultMap, "commentCode", 0, "resultType");
                // ステータスコードに応じた処理を行う
                break;
            case 206:
                ResponseMapper.putPair(40, resultMap, "commentCode", 0, "resultType");
                // ステータスコードに応じた処理を行う
                break;
            case 400:
                ResponseMapper.putPair(51, resultMap, "commentCode", 600, "resultType");
                break;
            case 401:
                ResponseMapper.putPair(52, resultMap, "commentCode", 600, "resultType");
                break;
            case 403:
                ResponseMapper.putPair(54, resultMap, "commentCode", 600, "resultType");
                break;
            case 404:
                // 404が返された場合は固定エラー
                ResponseMapper.putPair(55, resultMap, "commentCode", 600, "resultType");
                break;
            case 407:
                ResponseMapper.putPair(58, resultMap, "commentCode", 203, "resultType");
                break;
            case 500:
                ResponseMapper.putPair(75, resultMap, "commentCode", 600, "resultType");
                break;
            case 503:
                ResponseMapper.putPair(78, resultMap, "commentCode", 600, "resultType");
                break;
            case 501:
                ResponseMapper.putPair(76, resultMap, "commentCode", 600, "resultType");
                break;
            case 502:
                // 502 Bad Gateway時はリトライ
                ResponseMapper.putPair(77, resultMap, "commentCode", 201, "resultType");

                // RetryMaxInterval lands in delayRetryAttempt's userRetrySec and RetryMinInterval
                // in its responseRetrySec. The wait is therefore the smaller of the two, or of
                // RetryMinInterval and the Retry-After or 30-second value when RetryMaxInterval is
                // negative.
                delayRetryAttempt(teardown, responseRetrySec, userRetrySec, statusCode);
                break;
            case 504:
                // 504 Gateway Timeout時はリトライ
                ResponseMapper.putPair(79, resultMap, "commentCode", 201, "resultType");
                // Same argument order and wait as the 502 case.
                delayRetryAttempt(teardown, responseRetrySec, userRetrySec, statusCode);
                break;
            default:
                // Any status not listed above, such as 405 or 301, takes its comment code from
                // CbioResultType and result type 202, which ends the loop.
                int commentCode = CbioResultType.getHttpResultCommentCode(statusCode);
                resultMap.put("commentCode", commentCode);
                resultMap.put("resultType", 202);
                break;
        }

        // HTTPリスポンス
        // 返答コードHTTP Status-Code
        resultMap.put("statusCode", statusCode);
        // Every returned map also carries the raw statusCode, which deleteRequest reports in its
        // event.
        return resultMap;
    }

    @Override
    public void run() {
        CbioLog.outObjectMethod(3, this, "run");
        // start times the whole delete, including retries and waits; the elapsed time is logged
        // only when a listener is set.
        long start = System.currentTimeMillis();
        String documentId = null;
        // Only DocumentId is read here; a null or empty ID skips the request entirely, yet the
        // listener still gets the finish event.
        synchronized (mParameter) {
            // 公式ドキュメントID
            documentId = (String) mParameter.get("DocumentId");
        }
        if ((documentId != null) && (documentId.length() > 0)) {
            String method = "DELETEDOCUMENT";
            // クラウドライブラリのファイル削除
            this.deleteRequest(method);
        }
        // When a request was made and a listener is set, the listener is called twice: first the
        // kind 5 event from deleteRequest, then this kind 1 finish event with status 0.
        if (mListener != null) {

            final int resultFinish = CbioResultType.getResultCode(CLASS_CODE,
                    1, 0,
                    0);

            final HttpDeleteEvent event = new HttpDeleteEvent(
                    1, 0, resultFinish);
            long asyncTime = System.currentTimeMillis() - start;
            CbioLog.outObjectInfo(10, this, "run", " Delete 処理時間:"
                    + asyncTime + "ms");
            mListener.deleteNotify(event);
        }
    }

    /**
     * リスナーの設定.<br>
     * <br>
     * [説明] <br>
     * <br>
     *
     * @param listener リスナー
     */
    public void setListener(final HttpDeleteListener listener) {
        // Replaces any earlier listener; null turns off both the delete event and the finish
        // event.
        this.mListener = listener;
    }

}
