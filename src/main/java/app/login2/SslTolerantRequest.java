/*
 * Base for requests that report their outcome as a status code only, through a ResultHandler
 * callback. prepareConnection turns keep-alive off and asks for the connection to close.
 * analyzeResponseData sets the inherited statusCode to 1 for any code outside 200–206 and ignores
 * the body. run, after super.run, replaces a few certificate and handshake errors with a fixed
 * result code and clears error before calling back. The subclasses add only constructors.
 */
package app.login2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.network.NetworkRequest2;
import app.request.ResultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public abstract class SslTolerantRequest extends NetworkRequest2 {
    // ---- その他変数の定義 -------------------------------------------------------------------
    @Nullable
    public ResultHandler resultHandler = null;

    // ---- その他変数の定義 -------------------------------------------------------------------

    /**
     * SslTolerantRequest
     * コンストラクタ
     *
     * @param newUrl 接続先URL
     */
    public SslTolerantRequest(@NonNull final String newUrl) {
        super(newUrl);
    }

    @Override
    public final void prepareConnection() {
        setKeepAlive(false);
        if (connection != null) {
            connection.setRequestProperty(
                    "Connection", "close");
        }
    }

    @Override
    public final void analyzeResponseData(
            @Nullable final InputStream inputStream, final int statusCode) {
        CNMLACmnLog.outObjectInfo(
                3, this, "analyzeResponseData",
                "statusCode = " + statusCode);
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_ACCEPTED:
            case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
            case HttpURLConnection.HTTP_NO_CONTENT:
            case HttpURLConnection.HTTP_RESET:
            case HttpURLConnection.HTTP_PARTIAL:
                break;
            default:
                this.statusCode = 1;
                break;
        }
        CNMLACmnLog.outObjectInfo(
                3, this, "analyzeResponseData",
                "mResultCode = " + this.statusCode);
    }

    @Override
    public final void run() {
        // 通信実行
        super.run();

        // ホスト名検証エラーは専用の結果コードに置き換える
        if (error != null) {
            String message = error.getMessage();
            if (message != null) {
                // Both SSL exception classes extend IOException, so they must be tested before the
                // plain IOException branch. Each branch needs both the prefix and the substring to
                // match; otherwise error and statusCode stay as they were.
                if (error instanceof SSLPeerUnverifiedException) {
                    if (message.startsWith("Hostname") && message.contains("not verified")) {
                        // All three branches use this same code, and clearing error lets the
                        // caller see a result code instead of an exception.
                        statusCode = 34484992;
                        error = null;
                    }
                } else if (error instanceof SSLHandshakeException) {
                    if (message.startsWith("javax.net.ssl.SSLProtocolException") && message.contains("SSL23_GET_SERVER_HELLO")) {
                        statusCode = 34484992;
                        error = null;
                    }
                } else if (error instanceof IOException) {
                    if (message.startsWith("Hostname") && message.contains("not verified")) {
                        statusCode = 34484992;
                        error = null;
                    }
                }
            }
        }

        // The handler is read once into a local; a missing handler or callback means no
        // notification at all.
        ResultHandler handler = resultHandler;
        if (handler != null) {
            ResultHandler.Callback callback = handler.callback;
            if (callback != null) {
                callback.onResult(handler, statusCode);
            }
        }
    }
}
