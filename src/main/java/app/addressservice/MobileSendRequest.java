/*
 * Sends mobile-send settings (mail recipients, subject, body and file name) to a remote printer
 * and reports how the printer answered. The constructor fixes the settings. buildRequestBody turns
 * them into a setupMobileSend command through putMailAddresses and putStringField.
 * analyzeResponseData maps the reply to 0 or to one error code per reason. run then retries
 * transport failures after a delay, resends through requestProvideAddress for two login-related
 * errors, or reports the final code to the printer's result listener. run casts listener to
 * ServiceHolder, so any listener assigned must be one.
 */
package app.addressservice;

import app.http.HttpRequestOperation;
import network.NetworkRequest;
import app.service.ServiceHolder;
import device.session.AddressResolveTask;
import device.session.OneShotTimer;
import device.session.RemotePrinter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * リモートプリンターのモバイル送信設定を行うHTTPリクエスト
 */
public final class MobileSendRequest extends NetworkRequest {

    // TO送信先アドレス
    @Nullable
    public final String[] toAddresses;
    // CC送信先アドレス
    @Nullable
    public final String[] ccAddresses;
    // BCC送信先アドレス
    @Nullable
    public final String[] bccAddresses;
    // 件名
    @Nullable
    public final String subject;
    // ファイル名
    @Nullable
    public final String fileName;
    // 本文
    @Nullable
    public final String body;
    // コールバック
    @Nullable
    public SendListener listener = null;

    /**
     * コンストラクタ
     *
     * @param strURL        URL文字列
     * @param toAddresses   TO送信先アドレス
     * @param ccAddresses   CC送信先アドレス
     * @param bccAddresses  BCC送信先アドレス
     * @param subject       件名
     * @param fileName      ファイル名
     * @param body          本文
     */
    public MobileSendRequest(
            @NonNull final String strURL,
            @Nullable final String[] toAddresses,
            @Nullable final String[] ccAddresses,
            @Nullable final String[] bccAddresses,
            @Nullable final String subject,
            @Nullable final String fileName,
            @Nullable final String body) {
        // The base URL goes through PairConcat.concat together with the "/MobileSendLauncher"
        // suffix.
        super(androidx.compose.runtime.changelist.PairConcat.concat(strURL, "/MobileSendLauncher"));
        // The arrays are stored by reference, so caller changes made before buildRequestBody runs
        // appear in the body.
        this.toAddresses = toAddresses;
        this.ccAddresses = ccAddresses;
        this.bccAddresses = bccAddresses;
        this.subject = subject;
        this.fileName = fileName;
        this.body = body;
    }

    /**
     * リモートプリンターのモバイル送信設定を行うHTTPリクエストのコールバックインターフェース
     */
    public interface SendListener {
    }

    /**
     * モバイル送信設定のアドレスをJSONに変換する
     *
     * @param jsonParam   送信先アドレス情報
     * @param arg         送信先アドレス設定引数
     * @param addresslist 送信先アドレス
     * @return true:追加成功、false:追加失敗
     */
    public static boolean putMailAddresses(
            @NonNull final JSONObject jsonParam,
            @NonNull final String arg,
            @Nullable final String[] addresslist) {
        // Each non-null, non-empty address becomes {"type":"mail","address":...}, and null or
        // empty entries are skipped. For example, ["a@x", "", null] adds an array of one entry and
        // returns true. An array holding only empty or null entries leaves jsonParam untouched and
        // returns false.
        boolean ret = false;

        try {
            if (addresslist != null && addresslist.length > 0) {
                JSONArray arr = new JSONArray();
                for (String addressstr : addresslist) {
                    if (addressstr != null && addressstr.length() > 0) {
                        JSONObject json = new JSONObject();
                        json.put("type", "mail");
                        json.put("address", addressstr);
                        arr.put(json);
                        ret = true;
                    }
                }
                if (ret) {
                    jsonParam.put(arg, arr);
                }
            }
        } catch (JSONException e) {
            CNMLACmnLog.out(e);
        }

        return ret;
    }

    /**
     * モバイル送信設定の文字列をJSONに変換する
     *
     * @param jsonParam   送信設定情報
     * @param arg         送信設定引数
     * @param value       文字列
     * @return true:追加成功、false:追加失敗
     */
    public static boolean putStringField(
            @NonNull final JSONObject jsonParam,
            @NonNull final String arg,
            @Nullable final String value) {
        boolean ret = false;

        try {
            if (value != null && value.length() > 0) {
                // The value is encoded to UTF-8 bytes and decoded back before it is stored. Null
                // or empty values leave jsonParam unchanged and return false.
                jsonParam.put(
                        arg, new String(value.getBytes("UTF-8"), "UTF-8"));
                ret = true;
            }
        } catch (JSONException e) {
            CNMLACmnLog.out(e);
        } catch (UnsupportedEncodingException e) {
            CNMLACmnLog.out(e);
        }

        return ret;
    }

    /**
     * 通信応答結果の解析
     *
     * @param input   InputStream
     * @param httpRet HTTPレスポンスコード
     */
    @Override
    public final void analyzeResponseData(@Nullable InputStream input, int httpRet) {

        String commandName = null;
        String commandResult = null;
        String reason = null;

        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + httpRet);

        // レスポンスコードの解析
        switch (httpRet) {
            // Only 200 to 206 leave statusCode alone. Whatever is set here is overwritten at the
            // end of the method.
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
            // A parse failure clears all three values, which leads to the generic code 35008788
            // below.
            try {
                JSONObject jsonObj = new JSONObject(strBuf);
                JSONArray replyArr = jsonObj.getJSONArray("reply");
                int nLength = replyArr.length();
                // The last replyParam element supplies commandResult and reason, and the loop
                // stops once all three values are known.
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
        int result;
        // Success needs both the setupMobileSend name and the "success" result. Otherwise the
        // reason picks the code. For example, "maxAddrError" gives 35008777, and an unknown
        // reason, a null reason, or an unread body gives 35008788.
        if ("setupMobileSend".equals(commandName)
                && "success".equals(commandResult)) {
            result = 0;
        } else {
            if (reason != null) {
                if ("userIDLoginError".equals(reason)) {
                    result = 35008770;
                } else if ("llsLoginError".equals(reason)) {
                    result = 35008771;
                } else if ("clsLoginError".equals(reason)) {
                    result = 35008772;
                } else if ("dialogError".equals(reason)) {
                    result = 35008773;
                } else if ("sessionError".equals(reason)) {
                    result = 35008774;
                } else if ("newAddrProhibition".equals(reason)) {
                    result = 35008775;
                } else if ("emailProhibition".equals(reason)) {
                    result = 35008776;
                } else if ("maxAddrError".equals(reason)) {
                    result = 35008777;
                } else if ("sendServiceError".equals(reason)) {
                    result = 35008784;
                } else if ("illegalAddressError".equals(reason)) {
                    result = 35008785;
                } else if ("connectProhibition".equals(reason)) {
                    result = 35008789;
                } else {
                    result = 35008788;
                }
            } else {
                result = 35008788;
            }
        }

        // Replaces every earlier value, so the final code depends only on the reply. A non-2xx
        // status with a success reply still ends as 0.
        this.statusCode = result;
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
    @Nullable
    @Override
    public final String buildRequestBody() {
        String ret = null;

        // The command name entry always comes first, and a parameter entry is appended only when
        // at least one field was added.
        JSONArray commandArray = new JSONArray();

        JSONObject strCommand = new JSONObject();
        JSONObject strParam = new JSONObject();
        try {
            // コマンドの設定
            strCommand = new JSONObject();
            strCommand.put("commandName", "setupMobileSend");
            commandArray.put(strCommand);

            // The non-short-circuit |= makes every helper run even after one has returned true.
            // Each helper writes its own key into the shared strParam.
            boolean bisAddParameter = false;
            // TO送信先アドレス
            bisAddParameter |=
                    putMailAddresses(
                            strParam,
                            "mobileAddress_To",
                            toAddresses);

            // CC送信先アドレス
            bisAddParameter |=
                    putMailAddresses(
                            strParam,
                            "mobileAddress_Cc",
                            ccAddresses);

            // BCC送信先アドレス
            bisAddParameter |=
                    putMailAddresses(
                            strParam,
                            "mobileAddress_Bcc",
                            bccAddresses);

            // 件名
            bisAddParameter |=
                    putStringField(
                            strParam, "mobileSubject", subject);

            // 本文
            bisAddParameter |=
                    putStringField(strParam, "mobileBody", body);

            // ファイル名
            bisAddParameter |=
                    putStringField(
                            strParam, "mobileFileName", fileName);

            // With no recipients and no text fields, the body becomes
            // {"command":[{"commandName":"setupMobileSend"}]} with no commandParam entry.
            if (bisAddParameter) {
                // 追加されたパラメータのみコマンド追加
                JSONArray arrParam = new JSONArray();
                arrParam.put(strParam);

                strCommand = new JSONObject();
                strCommand.put("commandParam", arrParam);
                commandArray.put(strCommand);
            }

            JSONObject allCommands = new JSONObject();
            allCommands.put("command", commandArray);

            // For example, one To address "a@x" and subject "S" give
            // {"command":[{"commandName":"setupMobileSend"},{"commandParam":[{"mobileAddress_To":[{"type":"mail","address":"a@x"}],"mobileSubject":"S"}]}]}.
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
            // Code 13 is neither retried nor resent below and is reported directly.
            this.statusCode = 13;
        }

        // コールバックを持っていない場合は、何もせずに終了する
        SendListener sendListener = this.listener;
        // Without a listener no retry, resend or notification happens.
        if (null == sendListener) {
            return;
        }

        int resultCode = this.statusCode;
        // The listener must be a ServiceHolder, since its printer field drives the retries and the
        // notification.
        RemotePrinter printer = ((ServiceHolder) sendListener).printer;
        if (printer == null) {
            return;
        }

        CNMLACmnLog.outObjectInfo(2, printer, "provideAddressServiceSendFinishNotify",
                "\u30ea\u30c8\u30e9\u30a4\u56de\u6570:" + printer.retryCount + " resultCode:" + resultCode);

        boolean needsNotify = true;
        // 特定の通信エラー時は上限までリトライする
        if (resultCode == 34485248 || resultCode == 34484480 || resultCode == 34484992) {
            int retryCount = printer.retryCount;
            if (retryCount < 7) {
                printer.retryCount = retryCount + 1;
                OneShotTimer.schedule(new AddressResolveTask(printer), 1000L);
                return;
            }
        }
        // Cleared whenever no timed retry is scheduled, including after a resend below.
        printer.retryCount = 0;

        // ダイアログエラー、ユーザーIDログインエラーの場合は送信をやり直す
        if (resultCode == 35008773 || resultCode == 35008770) {
            int sendRetryCount = printer.sendRetryCount;
            if (sendRetryCount < 5) {
                printer.sendRetryCount = sendRetryCount + 1;
                try {
                    // Blocks the thread running this request for one second before the resend
                    // starts.
                    Thread.sleep(1000L);
                    resultCode = printer.requestProvideAddress();
                    // A 0 start means the new request will report its own outcome, so this one
                    // stays silent. A nonzero start code is reported instead of the original
                    // error.
                    if (resultCode == 0) {
                        needsNotify = false;
                        CNMLACmnLog.outObjectInfo(2, printer, "provideAddressScanServiceSendFinishNotify",
                                "\u5b9b\u5148\u9001\u4fe1 - \u30ea\u30c8\u30e9\u30a4\uff08" + resultCode + "\uff09");
                    }
                } catch (InterruptedException e) {
                    // After an interrupt no resend happens and the original code is reported.
                    CNMLACmnLog.outObjectInfo(2, printer, "provideAddressScanServiceSendFinishNotify",
                            "\u5b9b\u5148\u9001\u4fe1 - \u30ea\u30c8\u30e9\u30a4\u4e2d\u306e\u5272\u308a\u8fbc\u307f\u4f8b\u5916\u767a\u751f");
                }
            } else {
                // Once five resends are used, the original login-related code is reported.
                CNMLACmnLog.outObjectInfo(2, printer, "provideAddressScanServiceSendFinishNotify",
                        "\u5b9b\u5148\u9001\u4fe1 - \u30ea\u30c8\u30e9\u30a4\u4e0a\u9650\u306b\u5230\u9054");
            }
        }

        if (needsNotify) {
            // Reached with the reply code, the resend start code, or the code left after retries
            // run out.
            RemotePrinter.ResultListener resultListener = printer.resultListener;
            if (resultListener != null) {
                resultListener.onAddressServiceFinished(printer, resultCode);
            }
        }
    }
}
