/*
 * Performs an HTTP Basic login against a host and turns the reply into an AuthStatus held in
 * result. The constructor fixes the user name, optionally qualified by a domain, and the password.
 * prepareConnection writes them into an Authorization header. analyzeResponseData maps the status
 * code and JSON body onto result and the inherited statusCode field. run notifies the optional
 * listener after super.run returns; if no reply was analyzed, result is still ERROR_OTHER.
 */
package app.login2;

import auth.AuthStatus;
import app.eula.EulaInspectorHelper;
import app.http.HttpRequestOperation;
import app.network.NetworkRequest2;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONArray;
import org.json.JSONException;

public final class RlsLoginRequest extends NetworkRequest2 {
    // ---- その他変数の定義 -------------------------------------------------------------------
    @NonNull
    public final String userName;
    @NonNull
    public final String password;
    @NonNull
    public AuthStatus result = AuthStatus.ERROR_OTHER;
    @Nullable
    public LoginResultListener listener = null;

    // ---- その他変数の定義 -------------------------------------------------------------------

    public RlsLoginRequest(@NonNull final String newHostAddr,
                           @NonNull final String newUserName,
                           @Nullable final String newUserPass,
                           @Nullable final String newDomain) {
        super(androidx.compose.runtime.changelist.PairConcat.concat(newHostAddr, "/mls/rls-login/basic"));
        // When isEmpty reports the domain empty, the name is used as given; otherwise the domain,
        // a backslash and the name are passed to joinThree.
        if (CNMLJCmnUtil.isEmpty(newDomain)) {
            userName = newUserName;
        } else {
            // ドメイン＋ユーザ名
            userName = EulaInspectorHelper.joinThree(newDomain, "\\", newUserName);
        }
        // A null password becomes an empty string, so the credentials read "name:" rather than
        // "name:null".
        if (newUserPass != null) {
            password = newUserPass;
        } else {
            password = "";
        }
    }

    @Override
    public final void prepareConnection() {
        setKeepAlive(true);
        if (connection != null) {
            connection.setRequestProperty(
                    "Connection", "close");
        }
        // ユーザ名とパスワードをセット
        if (connection != null) {
            try {
                // Basic authentication sends "user:password" as UTF-8 bytes in Base64, and NO_WRAP
                // keeps the value on one line. Example: user "a" with password "b" gives "Basic
                // YTpi".
                byte[] raw = (userName + ":" + password).getBytes("UTF-8");  // 文字列をbyte配列に変更
                String encoded = Base64.encodeToString(raw, Base64.NO_WRAP);  // Base64文字列に変更
                connection.setRequestProperty(
                        "Authorization",
                        "Basic " + encoded);
            } catch (UnsupportedEncodingException e) {
                CNMLACmnLog.out(e);
            }
        }
    }

    @Override
    public final void analyzeResponseData(@Nullable final InputStream inputStream, final int statusCode) {
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData",
                "statusCode = " + statusCode);
        switch (statusCode) {
            case HttpURLConnection.HTTP_ACCEPTED:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_RESET:
            case HttpURLConnection.HTTP_NO_CONTENT:
            case HttpURLConnection.HTTP_PARTIAL:
                break;
            default:
                this.statusCode = 1;
                break;
        }
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData",
                "mResultCode = " + this.statusCode);

        result = AuthStatus.ERROR_OTHER; // 解析結果

        // Integer division groups codes by hundreds: 204 / 100 = 2 enters the success branch,
        // while 401 / 100 = 4 does not.
        int category = statusCode / 100;
        if (category == 2) {
            // 2xx Successful
            String response = HttpRequestOperation.readStream(inputStream);
            result = AuthStatus.ERROR_OTHER;    // 解析結果
            // Inside 2xx the status is set to 1 first, so only a ResultCode of "SUCCESS" brings it
            // back to 0. Any other ResultCode ends as ERROR_OTHER with 1.
            this.statusCode = 1;
            try {
                if (response != null) {
                    JSONArray jsonArray = new JSONArray(response);
                    String value = null;
                    for (int jsonIndex = 0; jsonIndex < jsonArray.length(); jsonIndex++) {
                        // org.json getString throws when the key is absent, so the first element
                        // must carry ResultCode or the catch is taken. An empty array leaves value
                        // null and result ERROR_OTHER.
                        value = jsonArray.getJSONObject(jsonIndex).getString("ResultCode");
                        if (value != null) {
                            break;
                        }
                    }
                    // ResultCodeの値が"SUCCESS"の場合
                    if ("SUCCESS".equals(value)) {
                        result = AuthStatus.FINE;  // 認証成功
                        this.statusCode = 0;
                    }
                } else {
                    // An unreadable body gets the same result as a 404 or a malformed JSON body.
                    result = AuthStatus.ERROR_AUTHENTICATE_UNAVAILABLE;
                }
            } catch (JSONException e) {
                CNMLACmnLog.out(e);
                result = AuthStatus.ERROR_AUTHENTICATE_UNAVAILABLE;
            }
        } else {
            // Outside 2xx the switch has already set statusCode to 1. Only 404 and 401 get their
            // own results; every other code keeps ERROR_OTHER.
            if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                // 404 Not Found
                result = AuthStatus.ERROR_AUTHENTICATE_UNAVAILABLE;
                this.statusCode = 1;
            } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // 401 Unauthorized
                result = AuthStatus.FAILED;
                this.statusCode = 1;
            }
        }
    }

    @Override
    public final void run() {
        // 通信実行
        super.run();

        if (listener != null) {
            listener.onLoginResult(result, statusCode);
        }
    }

    public interface LoginResultListener {
        void onLoginResult(@NonNull AuthStatus loginResult, int statusCode);
    }
}
