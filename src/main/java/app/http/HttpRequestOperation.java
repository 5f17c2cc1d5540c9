/*
 * Runs one HTTP exchange as a cancellable operation and hands the outcome to a subclass through
 * three hooks. run opens a connection for the URL, lets prepareRequest configure it, writes the
 * body from getRequestBody as UTF-8, connects, and follows 301/302/303 replies by reopening at the
 * Location header until another code arrives. Failures are caught per exception family, recorded
 * in error and mapped to a statusCode, where 0 means success so far. At the normal end of run the
 * code passes through resolveStatus, and handleResponse receives the body stream only when the
 * result is 0; the connection is then released.
 */
package app.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import app.network2.HttpConnections;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * HTTP通信リクエスト.
 */
public abstract class HttpRequestOperation extends CNMLOperation {
    /**
     * URL.
     */
    @NonNull
    public final String url;

    /**
     * エラー.
     */
    @Nullable
    public Throwable error = null;

    /**
     * コネクション.
     */
    @Nullable
    public HttpURLConnection connection = null;

    /**
     * レスポンスコード.
     */
    public int responseCode = 999;

    /**
     * StatusCode.
     */
    public int statusCode = 999;

    /**
     * Secure.
     */
    public boolean secure = false;

    /**
     * コンストラクタ.
     * @param url URL
     */
    public HttpRequestOperation(@NonNull String url) {
        super();
        this.url = url;
    }

    /**
     * ストリーム → 文字列
     * @param io InputStream
     * @return 文字列 or null
     */
    @Nullable
    public static String readStream(@Nullable InputStream io) {
        // Stays null for a null stream or when any read or decode step throws, so the return value
        // alone does not tell those cases apart.
        String resultString = null;
        if (io == null) {
            return resultString;
        }
        BufferedReader stream = null;

        try {
            StringBuilder buffer = new StringBuilder();
            // Bytes are always decoded as UTF-8, whatever charset the response declares.
            stream = new BufferedReader(new InputStreamReader(io, "UTF-8"));

            String line;
            while ((line = stream.readLine()) != null) {
                // readLine strips each terminator and CRLF is appended after every line, so "a\nb"
                // yields "a\r\nb\r\n", and an empty stream yields an empty string, not null.
                buffer.append(line + "\r\n");
            }
            resultString = buffer.toString();
        } catch (Exception e) {
            resultString = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return resultString;
    }

    /**
     * リクエストボディを取得します.
     * @return リクエストボディ ※UTF-8に変換する文字列
     */
    @Nullable
    public String getRequestBody() {
        // 適時、継承したクラスで実装すること
        return null;
    }

    /**
     * コネクションをPOSTに設定します.
     * @return true = 成功, false = 失敗
     */
    public final boolean openPostConnection() {
        // Needs a connection that run has already opened; before that, or after a failure cleared
        // it, nothing changes and false is returned.
        if (this.connection == null) {
            return false;
        }

        // POSTに設定
        try {
            this.connection.setRequestMethod("POST");
            this.connection.setDoInput(true);
            this.connection.setDoOutput(true);
            return true;
        } catch (ProtocolException e) {
            CNMLACmnLog.out(e);

            // When this is called from prepareRequest, the nonzero status makes run return at the
            // check that follows that hook.
            this.statusCode = 34615552;
            this.connection = null;
            return false;
        }
    }

    @Override
    public void run() {
        // 初期化
        this.statusCode = 0;
        // reqUrl starts as url and is replaced by each redirect target, while url itself never
        // changes.
        String reqUrl = this.url;
        boolean isRetry = true;
        // Declared outside the loop so a body stream from an earlier redirect round can be closed
        // before the next round opens one.
        OutputStream os = null;

        try {
            do {
                try {
                    // コネクション取得
                    this.connection = HttpConnections.openConnection(reqUrl);
                    if (this.connection == null) {
                        this.statusCode = resolveStatus(34607360);
                        return;
                    }

                    // 中断チェック
                    if (this.statusCode != 0) {
                        // A status that became nonzero after the reset ends the run here without
                        // resolveStatus, response handling or disconnecting.
                        return;
                    }

                    // リクエストの準備
                    prepareRequest();

                    // 中断チェック
                    if (this.statusCode != 0) {
                        // prepareRequest may set a nonzero status to abort; unlike the check
                        // above, that code is passed through resolveStatus before returning.
                        this.statusCode = resolveStatus(this.statusCode);
                        return;
                    }

                    // Request Body書き込み
                    String body = getRequestBody();
                    // A null or empty body skips getOutputStream entirely, so the request is sent
                    // without a body.
                    if (!CNMLJCmnUtil.isEmpty(body)) {
                        if (os != null) {
                            os.close();
                        }
                        os = new DataOutputStream(this.connection.getOutputStream());
                        final byte[] data = body.getBytes("UTF-8");
                        os.write(data, 0, data.length);
                    }

                    // 中断チェック
                    if (this.statusCode != 0) {
                        return;
                    }

                    CNMLACmnLog.outObjectInfo(2, this, "execute", reqUrl);
                    // Read just before connecting, so after redirects it describes the last hop,
                    // not the configured url.
                    this.secure = "https".equals(this.connection.getURL().getProtocol());
                    this.connection.connect();

                    // レスポンスコード
                    this.responseCode = this.connection.getResponseCode();
                    CNMLACmnLog.outObjectInfo(2, this, "execute",
                            "responseCode = " + this.responseCode);

                    // 301/302/303の場合、リダイレクト先へ再接続
                    switch (this.responseCode) {
                        case HttpURLConnection.HTTP_MOVED_PERM: // 301
                        case HttpURLConnection.HTTP_MOVED_TEMP: // 302
                        case HttpURLConnection.HTTP_SEE_OTHER: // 303
                            // The next round reconnects to the Location value and calls
                            // prepareRequest and getRequestBody again for the new connection.
                            reqUrl = this.connection.getHeaderField("location");
                            this.connection.disconnect();
                            isRetry = true;
                            break;
                        // Any other code, including 404 or 500, ends the loop with status still 0,
                        // so those responses reach handleResponse unless resolveStatus changes
                        // that.
                        default:
                            // 再接続不要
                            isRetry = false;
                            break;
                    }
                } catch (ConnectException e) {
                    // Each catch logs where it does, stores the exception and a status for its
                    // family, drops the connection so no response is read, and stops the loop.
                    CNMLACmnLog.out(e);
                    this.statusCode = 34616320;
                    this.error = e;
                    this.connection = null;
                    isRetry = false;
                } catch (UnknownHostException | SocketException | MalformedURLException
                        | SocketTimeoutException e) {
                    CNMLACmnLog.out(e);
                    this.statusCode = 34615808;
                    this.error = e;
                    this.connection = null;
                    isRetry = false;

                } catch (SSLException e) {
                    // SSL failures are recorded in error and statusCode but not written to the
                    // log.
                    this.statusCode = 34616064;
                    this.error = e;
                    this.connection = null;
                    isRetry = false;
                } catch (Throwable th) {
                    CNMLACmnLog.out(th);
                    this.statusCode = 34615552;
                    this.error = th;
                    this.connection = null;
                    isRetry = false;
                }
            } while (isRetry);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        // ステータスの補正
        if (this.statusCode == 0 && isCanceled()) {
            this.statusCode = 34603776;
        }
        // The subclass gets the last word on the status here; handleResponse runs only if it
        // returns 0.
        this.statusCode = resolveStatus(this.statusCode);

        // 成功時のみレスポンスを処理
        if (this.statusCode == 0) {

            // ストリームからデータを取得
            InputStream is = null;
            try {
                // getInputStream throws for error responses, so the error stream is used instead;
                // it may be null when the response has no body.
                if (this.connection != null) {
                    try {
                        is = this.connection.getInputStream();
                    } catch (IOException e) {
                        is = this.connection.getErrorStream();
                    }
                }

                // 成功時の処理を呼び出す
                handleResponse(is, this.responseCode);
            } catch (Exception e) {
                // An exception from reading or from handleResponse turns an otherwise successful
                // run into a failure.
                CNMLACmnLog.out(e);
                this.statusCode = 34615552;
                this.error = e;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }

        // コネクション解放
        if (this.connection != null) {
            // Disconnect comes only after handleResponse has used the stream; clearing the field
            // leaves a finished operation holding no connection.
            this.connection.disconnect();
        }
        this.connection = null;

        return;
    }

    /**
     * レスポンスを処理します.
     * @param is レスポンスのストリーム
     * @param httpResponse HTTPレスポンスコード
     */
    public abstract void handleResponse(@Nullable InputStream is, int httpResponse);

    /**
     * リクエストの準備を行います.
     */
    public abstract void prepareRequest();

    /**
     * ステータスコードを確定します.
     * @param statusCode 現在のステータスコード
     * @return ステータスコード
     */
    public abstract int resolveStatus(int statusCode);
}
