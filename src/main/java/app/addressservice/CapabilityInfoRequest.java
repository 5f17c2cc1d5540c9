/*
 * Asks a remote printer for its capability value and moves the address-service sequence on from
 * the answer. buildRequestBody sends a single requestCapabilityInfo command. analyzeResponseData
 * sets statusCode and always leaves a CapabilityResult in mCapabilityResult. run reads both once
 * super.run() returns and then does one of three things: schedules a timed retry, starts the
 * login-status or provide-address request, or reports the final code to the printer's result
 * listener. The retry counter lives on the shared RemotePrinter, so it carries across request
 * objects made for the same printer.
 */
package app.addressservice;

import app.capability.CapabilityResult;
import app.http.HttpRequestOperation;
import network.NetworkRequest;
import app.service.ServiceHolder;
import device.session.OneShotTimer;
import device.session.RemotePrinter;
import device.session.StatusPollTask;
import login.LoginState;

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
 * リモートプリンターの能力取得HTTPリクエスト
 */
public final class CapabilityInfoRequest extends NetworkRequest {

    // リモートプリンターの能力取得結果
    @NonNull
    public CapabilityResult mCapabilityResult;
    // 終了通知先
    @Nullable
    public ServiceHolder mCallback;

    /**
     * コンストラクタ
     *
     * @param strUrl URL文字列
     */
    public CapabilityInfoRequest(final String strUrl) {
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

        // Defaults for a failed parse: the three strings stay null and capability stays 0, so a
        // CapabilityResult is still built from 0.
        String commandName = null;
        String commandResult = null;
        String reason = null;
        long capability = 0;

        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + httpRet);

        // レスポンスコードの解析
        switch (httpRet) {
            // Only codes 200 to 206 leave statusCode as it is. Any other code marks 1, but the
            // body is still parsed. A later successful parse never clears that 1, so a non-2xx
            // reply ends as failure even if a capability was read.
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
        // A null string from readStream is treated as a read error and skips all JSON handling.
        if (null != strBuf) {
            // 読み込んだ結果をJSONに変換
            boolean isError = false;
            try {
                JSONObject jsonObj = new JSONObject(strBuf);
                JSONArray replyArr = jsonObj.getJSONArray("reply");
                int nLength = replyArr.length();
                // Each reply entry sets either the command name or, through its replyParam array,
                // the result and reason. The last replyParam element wins. A missing commandResult
                // or reason throws and counts as a parse error. For example,
                // [{"commandName":"requestCapabilityInfo"},{"replyParam":[{"commandResult":"success","reason":"64"}]}]
                // ends with capability 64.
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

                    // Stops at the first entry after which all three values are known; later
                    // entries are ignored.
                    if ((commandName != null) && commandResult != null && reason != null) {
                        break;
                    }
                }
            } catch (JSONException e) {
                CNMLACmnLog.out(e);
                isError = true;
            }

            if (!isError) {
                if ("requestCapabilityInfo".equals(commandName)
                        && "success".equals(commandResult)) {
                    try {
                        // The reason field carries the capability as a decimal long. A value such
                        // as "abc" is an error and capability stays 0.
                        capability = Long.parseLong(reason);
                    } catch (final NumberFormatException e) {
                        CNMLACmnLog.out(e);
                        isError = true;
                    }
                } else {
                    isError = true;
                }
            }

            if (isError) {
                // 解析エラー
                this.statusCode = 1;
            }
        } else {
            // 読み込みエラー
            this.statusCode = 1;
        }

        // Built on every path, so mCapabilityResult is non-null after this call, holding 0 on
        // failure.
        mCapabilityResult = new CapabilityResult(capability);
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
        // Produces
        // {"command":[{"commandName":"requestCapabilityInfo"},{"commandParam":[{"version":"null"}]}]}.
        // Here version is the text "null", not JSON null. Returns null if JSON building throws.
        JSONArray arrCommands;

        String ret = null;

        JSONObject strCommand = new JSONObject();
        JSONArray arrParam = new JSONArray();
        JSONObject strParam = new JSONObject();
        try {
            // コマンドの設定
            strCommand = new JSONObject();
            strCommand.put("commandName", "requestCapabilityInfo");

            arrCommands = new JSONArray();
            arrCommands.put(strCommand);

            strParam = new JSONObject();
            strParam.put("version", "null");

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
            // Code 13 is exempt from the retry below and is reported directly.
            this.statusCode = 13;
        }

        // コールバックを持っていない場合は、何もせずに終了する
        ServiceHolder callback = mCallback;
        // Without a callback there is no retry and no notification.
        if (null == callback) {
            return;
        }

        CapabilityResult capabilityResult = mCapabilityResult;
        int resultCode = this.statusCode;
        RemotePrinter printer = callback.printer;
        if (printer == null) {
            return;
        }

        CNMLACmnLog.outObjectInfo(2, printer, "provideAddressServiceGetCapabilityFinishNotify",
                "\u30ea\u30c8\u30e9\u30a4\u56de\u6570:" + printer.retryCount + " resultCode:" + resultCode);

        boolean needsNotify = true;
        // 失敗時は上限までリトライする
        if (resultCode != 0 && resultCode != 13) {
            // Any code other than 0 and 13 retries through StatusPollTask after one second, at
            // most seven times. With retryCount 6 it becomes 7 and a poll is scheduled. At 7, the
            // next failure falls through and is reported.
            int retryCount = printer.retryCount;
            if (retryCount < 7) {
                printer.retryCount = retryCount + 1;
                OneShotTimer.schedule(new StatusPollTask(printer), 1000L);
                return;
            }
        }
        // Cleared on every path that does not retry, so the next sequence starts from zero.
        printer.retryCount = 0;

        if (resultCode == 0) {
            // Flags are replaced only on success; a failure keeps the previous provideFlags.
            printer.provideFlags = capabilityResult;
        }
        // When the printer demands a capability check and flag 6 is absent, a successful reply is
        // downgraded to failure code 1.
        if (resultCode == 0 && printer.isCapabilityCheckRequired()
                && !printer.provideFlags.contains(6)) {
            resultCode = 1;
        }

        // 次の処理を開始する
        if (resultCode == 0) {
            // A 0 from either request means that request has started and will report itself, so
            // nothing is reported here. A nonzero start code is reported instead.
            resultCode = printer.loginState == LoginState.NOT_LOGIN
                    ? callback.requestLoginStatus()
                    : printer.requestProvideAddress();
            if (resultCode == 0) {
                needsNotify = false;
            }
        }

        if (needsNotify) {
            RemotePrinter.ResultListener resultListener = printer.resultListener;
            if (resultListener != null) {
                resultListener.onAddressServiceFinished(printer, resultCode);
            }
        }
    }
}
