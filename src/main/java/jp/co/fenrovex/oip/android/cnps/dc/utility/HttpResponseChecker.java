/*
 * Turns HTTP results into values for callers. Two static methods collapse response codes 400, 403
 * and 500 into one error value, 400 for downloads and 300 for uploads, and map every other code to
 * 201. A third decides whether an IOException allows the request to be retried. The class keeps no
 * state.
 */
package jp.co.fenrovex.oip.android.cnps.dc.utility;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * HTTPレスポンス判定クラス.
 * <p>
 */
public class HttpResponseChecker {

    /**
     * ダウンロード時に取得したHTTPレスポンスコードをアプリ向け情報に変換するメソッド.
     * @param responseCode http通信のレスポンスコード
     * @return UIへ値として渡すレスポンスコード(正常:201, エラー:400)
     */
    public static int getDownloadResponseCode(final int responseCode) {
        // Any code not listed, such as 404 or 503, falls to the default and is reported as 201.
        int retResponseCode = 201;

        switch (responseCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:  // 400
                retResponseCode = 400;
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:    // 403
                retResponseCode = 400;
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:    // 500
                retResponseCode = 400;
                break;
            case HttpURLConnection.HTTP_CREATED:    // 201
            default:
                break;
        }
        return retResponseCode;
    }

    /**
     * アップロード時に取得したHTTPレスポンスコードをアプリ向け情報に変換するメソッド.
     * @param responseCode http通信のレスポンスコード
     * @return UIへ値として渡すレスポンスコード(正常:201, エラー:300)
     */
    public static int getUploadResponseCode(final int responseCode) {
        // 成功時の戻り値
        int retResponseCode = 201;
        // The same three codes count as errors here as in the download mapping; only the error
        // value differs.
        switch (responseCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:                       // 400
                // リクエストの形式に不備
                retResponseCode = 300;
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:                         // 403
                retResponseCode = 300;
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:                    // 500
                retResponseCode = 300;
                break;
            case HttpURLConnection.HTTP_CREATED:                           // 201
            default:
                retResponseCode = 201;
                break;
        }
        return retResponseCode;
    }

    /**
     * リクエストリトライ可能か判定するメソッド.
     * @param e 例外
     * @return true:リトライ可, false:リトライ不可
     */
    public static boolean isRequestRetry(final IOException e) {
        // SocketTimeoutException is a subclass of InterruptedIOException, so timeouts are not
        // retried either.
        if (e instanceof InterruptedIOException) {
            // InterruptedIOExceptionおよびそのサブクラスの場合は処理中にタイムアウトを迎えた場合などが該当する
            return false;
        } else if (e instanceof UnknownHostException) {
            // UnknownHostException（ホストを解決できない場合）
            return false;
        } else if (e instanceof SSLHandshakeException) {
            // SSLハンドシェイクの失敗
            return false;
        } else if (e instanceof SSLPeerUnverifiedException) {
            // リモートピア証明書の認証の失敗
            return false;
        }
        // Any other IOException, for example a ConnectException or a reset connection, is treated
        // as retryable.
        return true;
    }
}
