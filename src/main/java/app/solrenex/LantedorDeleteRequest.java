/*
 * Sends a request with no body to the given URL, keeps only the HTTP status code, and reports that
 * code to the callback's cloud task. Unlike the create and status requests, the URL is used
 * exactly as passed in, so the caller must supply the full path.
 */
package app.solrenex;

import androidx.annotation.Nullable;

import java.io.InputStream;

import network.NetworkRequest2;
import jobrest.ReinsJobCreator;
import app.job.dialog.TaskCallbackHub;
import util.CombinatoricsUtils;

/**
 * ジョブリイン削除リクエスト
 */
public final class LantedorDeleteRequest extends NetworkRequest2 {

    /**
     * @name メンバ変数
     * @{
     */

    /**
     * HTTPレスポンスステータスコードを保持
     */
    public int statusCode;

    /**
     * 既定タスクコールバックインタフェース
     */
    @Nullable
    public DeleteListener callback;

    /**
     * @}
     * @name コンストラクタ
     * @{
     */
    /**
     * コンストラクタ
     *
     * @param url URL(サーバURL)
     */
    public LantedorDeleteRequest(String url) {
        super(url);
    }   /* @} */

    // 削除結果の通知先インタフェース
    public interface DeleteListener {
    }

    /**
     * {@inheritDoc}
     * HTTPレスポンスステータスコードを保持する
     * <br> [Override]
     */
    @Override
    public final void analyzeResponseData(@Nullable InputStream inputStream, int statusCode) {
        // The response body is not read; run only needs the code.
        this.statusCode = statusCode;
    }

    /**
     * {@inheritDoc}
     * HTTPリクエストヘッダを設定する
     * <br> [Override]
     */
    @Override
    public final void setRequestHeaders() {
        // 通信処理共通設定(super)
        configure(true);

        // HTTPリクエストヘッダ設定
        if (null != this.connection) {
            this.connection.setRequestProperty("Connection", "close");
            this.connection.setRequestProperty("Content-Type", "application/json");
            this.connection.setRequestProperty("X-API-Version", "1.1.0");
        }
    }

    /**
     * JSONパラメータを作成する
     *
     * @return null
     */
    @Override
    public final String createRequestBody() {
        return null;
    }

    /**
     * 設定されたコールバックへHTTPレスポンスステータスコードを通知する
     *
     * <br> [Override]
     */
    @Override
    public final void run() {
        // statusCode keeps Java's default of 0 if no code was recorded, and that 0 is what gets
        // reported.
        super.run();

        String errorMessage = null;
        if (null != this.error) {
            errorMessage = CombinatoricsUtils.INSTANCE.mapExceptionToErrorKey(error);
        }
        if (null == this.callback) {
            return;
        }
        int code = this.statusCode;

        // ステータスコードを通知する
        final ReinsJobCreator operation = ((TaskCallbackHub) this.callback).cloudTask;
        // run casts callback to TaskCallbackHub, so implementing DeleteListener alone is not
        // enough. When cloudTask is null nothing is reported.
        if (operation != null) {
            operation.sink.onError(code);
        }
    }
}
