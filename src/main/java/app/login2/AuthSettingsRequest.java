/*
 * Asks a host for its authentication settings and reduces the JSON reply to one AuthMode value in
 * authState. The request URL is built from the host address and a fixed settings path.
 * prepareConnection and analyzeResponseData override hooks of NetworkRequest2. analyzeResponseData
 * marks any status outside 200–206 by setting the inherited statusCode field to 1, then parses the
 * body. run calls the optional listener once super.run returns, passing authState and statusCode
 * as they stand then.
 */
package app.login2;

import app.auth.AuthMode;
import app.http.HttpRequestOperation;
import app.network.NetworkRequest2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AuthSettingsRequest extends NetworkRequest2  {
    // ---- その他変数の定義 -------------------------------------------------------------------
    @NonNull
    public AuthMode authState; // 解析結果のホスト認証状態
    @Nullable
    public AuthSettingsListener listener;

    // ---- その他変数の定義 -------------------------------------------------------------------

    /**
     * AuthSettingsRequest
     * コンストラクタ
     *
     * @param newHostAddr ホストアドレス
     */
    public AuthSettingsRequest(@NonNull final String newHostAddr) {
        super(androidx.compose.runtime.changelist.PairConcat.concat(newHostAddr, "/mls/authentication_settings"));
        // USER_AUTH_ON is what gets reported when no reply is parsed, for example when the body is
        // not a JSON array.
        authState = AuthMode.USER_AUTH_ON;
        listener = null;
    }

    @Override
    public final void prepareConnection() {
        setKeepAlive(true);
        if (connection != null) {
            connection.setRequestProperty(
                    "Connection", "close");
        }
    }

    @Override
    public final void analyzeResponseData(@Nullable final InputStream inputStream, final int statusCode) {
        CNMLACmnLog.outObjectInfo(3, this,
                "analyzeResponseData", "statusCode = " + statusCode);
        // The parameter statusCode shadows the inherited field, and only the field is changed.
        // Example: 404 sets this.statusCode to 1, while 204 leaves it as it was.
        switch(statusCode) {
            case HttpURLConnection.HTTP_ACCEPTED:
            case HttpURLConnection.HTTP_CREATED :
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
        CNMLACmnLog.outObjectInfo(3, this,
                "analyzeResponseData", "mResultCode = " + this.statusCode);

        // The body is read and parsed whatever the status was, so an error reply that is a JSON
        // array still sets authState.
        String response = HttpRequestOperation.readStream(inputStream);
        if (response != null) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                String appName = null;              // 応答データからのアプリケーション名
                String userSettings = null;                 // 応答データからのユーザ認証ON/OFF
                String adminSettings = null;     // 応答データからの管理者ログイン

                // Each value comes from the first element that carries its key, and later elements
                // cannot overwrite it. Example: [{"LoginApplicationName":"User
                // Authentication"},{"user_auth":"on","remote":{"admin_login":"on"}}] fills all
                // three across two elements.
                for (int jsonIndex = 0; jsonIndex < jsonArray.length(); jsonIndex++) {
                    JSONObject obj = jsonArray.getJSONObject(jsonIndex);
                    // [i].LoginApplicationName
                    if ((appName == null) && (obj.has("LoginApplicationName"))) {
                        appName = obj.getString("LoginApplicationName");
                    }

                    // [i].user_auth
                    if ((userSettings == null) && (obj.has("user_auth"))) {
                        userSettings = obj.getString("user_auth");
                    }

                    // [i].remote.admin_login
                    if ((adminSettings == null) && (obj.has("remote"))) {
                        JSONObject remoteObj =
                                obj.getJSONObject("remote");
                        if (remoteObj.has("admin_login")) {
                            adminSettings =
                                    remoteObj.getString("admin_login");
                        }
                    }

                    // 全部取れていれば即抜ける
                    if ((appName != null) && (userSettings != null) && (adminSettings != null)) {
                        break;
                    }
                }

                // 認証情報を判断する
                authState = AuthMode.USER_AUTH_ON;

                // appName must be exactly "User Authentication", or the result stays USER_AUTH_ON.
                // Then user_auth "on" with admin_login "on" gives ADMIN_LOGIN_ON, and user_auth
                // "off" gives USER_AUTH_OFF. Any other value, including null, keeps USER_AUTH_ON.
                if ("User Authentication".equals(appName)) {
                    // ユーザ認証ONの場合
                    if ("on".equals(userSettings)) {
                        // 管理者ログインONの場合
                        if ("on".equals(adminSettings)) {
                            authState = AuthMode.ADMIN_LOGIN_ON;
                        }
                    } else if ("off".equals(userSettings)) {
                        // ユーザ認証OFFの場合
                        authState = AuthMode.USER_AUTH_OFF;
                    }
                }
            } catch (JSONException e) {
                // Non-array bodies, non-object elements and non-object remote values all end here,
                // with only a log entry.
                CNMLACmnLog.out(e);
            }
        }
    }

    @Override
    public final void run() {
        // 通信実行
        super.run();

        if (listener != null) {
            listener.onAuthSettingsResult(authState, statusCode);
        }
    }

    public interface AuthSettingsListener {
        void onAuthSettingsResult(@NonNull AuthMode authMode, int statusCode);
    }
}
