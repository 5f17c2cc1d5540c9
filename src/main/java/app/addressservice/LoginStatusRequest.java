/*
 * Asks a remote printer whether a login is needed and chooses the next step of the address-service
 * sequence from the answer. buildRequestBody sends a requestNeedForLogin command.
 * analyzeResponseData turns the reply into mLoginStatus and a statusCode of 0 or 1. run then
 * retries, starts the provide-address request, or reports a code to the printer's result listener.
 * The retry counter is shared on RemotePrinter with the other requests of the sequence.
 */
package app.addressservice;

import app.http.HttpRequestOperation;
import login.LoginStatus;
import network.NetworkRequest;
import app.service.ServiceHolder;
import device.session.OneShotTimer;
import device.session.RemotePrinter;
import device.session.StatusCheckTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * リモートプリンターのログイン状態取得処理HTTPリクエスト
 */
public final class LoginStatusRequest extends NetworkRequest {

    // リモートプリンターのログイン状態結果
    @NonNull
    public LoginStatus mLoginStatus;
    // 終了通知先
    @Nullable
    public ServiceHolder mCallback;

    /**
     * コンストラクタ
     *
     * @param strUrl URL文字列
     */
    public LoginStatusRequest(final String strUrl) {
        super(strUrl);
    }

    /**
     * 通信応答結果の解析
     *
     * @param input   InputStream
     * @param httpRet HTTPレスポンスコード
     */
    @Override
    public final void analyzeResponseData(@Nullable final InputStream input, final int httpRet) {

        String commandName = null;
        String commandResult = null;
        String reason = null;
        // 必要かどうかデフォルトは未取得
        mLoginStatus = LoginStatus.UNKNOWN;

        // mLoginStatus was already reset to UNKNOWN above, so every failed path leaves it UNKNOWN.
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + httpRet);

        // レスポンスコードの解析
        switch (httpRet) {
            // Codes outside 200 to 206 set 1 here. A recognised reply below still sets 0, so
            // unlike the capability request the body decides the final code.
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
                3,
                this,
                "analyzeResponseData",
                "mResultCode = " + this.statusCode);

        // レスポンスを文字列として読み込む
        String strBuf = HttpRequestOperation.readStream(input);
        if (null != strBuf) {
            // Any JSON error clears all three values, so the decision below falls to failure code
            // 1.
            try {
                JSONObject jsonObj = new JSONObject(strBuf);
                JSONArray replyArr = jsonObj.getJSONArray("reply");
                int nLength = replyArr.length();
                // The last replyParam element supplies result and reason, and the loop stops once
                // all three values are known.
                for (int nSft = 0; nSft < nLength; ++nSft) {
                    JSONObject replyObj = replyArr.getJSONObject(nSft);
                    if (replyObj.has("commandName")) {
                        commandName = replyObj.getString("commandName");
                    } else if (replyObj.has("replyParam")) {
                        JSONArray commandParamArr = replyObj.getJSONArray("replyParam");
                        int nReplyParamLength = commandParamArr.length();
                        for (int nReplyParamSft = 0; nReplyParamSft < nReplyParamLength;
                                ++nReplyParamSft) {
                            JSONObject commandParamObj =
                                    commandParamArr.getJSONObject(nReplyParamSft);
                            commandResult = commandParamObj.getString("commandResult");
                            reason = commandParamObj.getString("reason");
                        }
                    }

                    if (commandName != null && commandResult != null && reason != null) {
                        break;
                    }
                }
            } catch (JSONException e) {
                CNMLACmnLog.out(e);
                commandName = null;
                commandResult = null;
                reason = null;
            }
        }

        CNMLACmnLog.outObjectInfo(
                3,
                this,
                "jsonParse",
                "commandName = "
                        + commandName
                        + ", commandResult = "
                        + commandResult
                        + ", reason = "
                        + reason);

        // 解析
        if ("requestNeedForLogin".equals(commandName)) {
            // Reason mapping on success: "true" and "RAP" give NEED, "false" gives UNNECESSARY,
            // each with code 0. Any other reason, such as "maybe", gives 1 and leaves mLoginStatus
            // UNKNOWN.
            if ("success".equals(commandResult)) {
                if ("true".equals(reason)) {
                    // ログイン処理が必要な場合
                    mLoginStatus = LoginStatus.NEED;
                    this.statusCode = 0;
                } else if ("false".equals(reason)) {
                    // ログイン処理不要の場合
                    mLoginStatus = LoginStatus.UNNECESSARY;
                    this.statusCode = 0;
                } else if ("RAP".equals(reason)) {
                    // RAPの場合はログイン必要として扱う
                    mLoginStatus = LoginStatus.NEED;
                    this.statusCode = 0;
                } else {
                    // その他
                    this.statusCode = 1;
                }
            } else {
                this.statusCode = 1;
            }
        } else {
            // A missing or different command name is a failure even if the result says success.
            this.statusCode = 1;
        }
    }

    /**
     * 通信のクローズ処理
     */
    @Override
    public final void closeConnection() {
        // 通信終了
        this.finishCommunication();

        URLConnection connection = this.connection;
        if (connection != null) {
            // 接続の終了
            connection.setRequestProperty("Connection", "close");
        }
    }

    /**
     * HTTPBodyの作成を行う
     *
     * @return HTTPBodyの情報
     */
    @Override
    public final @Nullable String buildRequestBody() {
        JSONArray arrCommands;

        String ret = null;

        JSONObject strCommand = new JSONObject();
        JSONObject strParam = new JSONObject();
        JSONArray arrParam = new JSONArray();
        try {
            // コマンドの設定
            strCommand = new JSONObject();
            // Produces
            // {"command":[{"commandName":"requestNeedForLogin"},{"commandParam":[{"login":null}]}]},
            // with login as JSON null. Returns null if building throws.
            strCommand.put("commandName", "requestNeedForLogin");

            arrCommands = new JSONArray();
            arrCommands.put(strCommand);

            strParam = new JSONObject();
            strParam.put("login", JSONObject.NULL);

            arrParam = new JSONArray();
            arrParam.put(strParam);

            strCommand = new JSONObject();
            strCommand.put("commandParam", arrParam);

            arrCommands.put(strCommand);

            JSONObject allCommands = new JSONObject();
            allCommands.put("command", arrCommands);

            ret = allCommands.toString();
        } catch (JSONException e) {
            CNMLACmnLog.out(e);
        }

        return ret;
    }

    /**
     * ネットワークアクセス処理本体
     */
    @Override
    public final void run() {
        super.run();

        // 特定の結果コードを13に置き換える
        if (34484736 == this.statusCode) {
            // 13 skips the retry below and is reported as is.
            this.statusCode = 13;
        }

        // コールバックを持っていない場合は、何もせずに終了する
        ServiceHolder callback = mCallback;
        // Without a callback the result is dropped with no retry or notification.
        if (null == callback) {
            return;
        }

        LoginStatus loginStatus = mLoginStatus;
        int resultCode = this.statusCode;
        RemotePrinter printer = callback.printer;
        if (printer == null) {
            return;
        }

        CNMLACmnLog.outObjectInfo(2, printer, "provideAddressServiceGetLoginStatusFinishNotify",
                "\u30ea\u30c8\u30e9\u30a4\u56de\u6570:" + printer.retryCount + " resultCode:" + resultCode);

        // 失敗時は上限までリトライする
        if (resultCode != 0 && resultCode != 13) {
            // Codes other than 0 and 13 reschedule StatusCheckTask after one second while
            // retryCount is below 7. The eighth consecutive failure is reported.
            int retryCount = printer.retryCount;
            if (retryCount < 7) {
                printer.retryCount = retryCount + 1;
                OneShotTimer.schedule(new StatusCheckTask(printer), 1000L);
                return;
            }
        }
        // Reset on every non-retried path so a later sequence gets its full seven retries.
        printer.retryCount = 0;

        // ログイン状態に応じて次の処理を行う
        if (resultCode == 0) {
            // Branches on the enum ordinal, so reordering LoginStatus constants changes which
            // branch runs. Ordinal 1 starts the provide-address request, ordinal 2 gives 35008786,
            // and any other ordinal gives 1.
            int ordinal = loginStatus.ordinal();
            if (ordinal == 1) {
                resultCode = printer.requestProvideAddress();
            } else if (ordinal == 2) {
                resultCode = 35008786;
            } else {
                resultCode = 1;
            }
        }

        // Only a nonzero code is reported. When requestProvideAddress() starts successfully, that
        // request reports the outcome.
        if (resultCode != 0) {
            RemotePrinter.ResultListener resultListener = printer.resultListener;
            if (resultListener != null) {
                resultListener.onAddressServiceFinished(printer, resultCode);
            }
        }
    }
}
