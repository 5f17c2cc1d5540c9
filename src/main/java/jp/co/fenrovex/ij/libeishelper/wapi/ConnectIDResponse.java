/*
 * Holds the connectId parsed from a ConnectID WebAPI JSON response. putResponseRawData fills it
 * and getConnectId reads it; the value is null until a response carrying the key is parsed.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import jp.co.fenrovex.ij.libeishelper.tools.EISLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebAPIのリスポンスデータからAPKで使用する値を保持する。<br>
 * レスポンスデータはJSON。レスポンスサンプルは下記になる。<br>
 * <pre>
 * {
 *   "connectId": "XXXXXXXXXX"
 * }
 * </pre>
 */
public class ConnectIDResponse {
    /**
     * JSONキー：connectID取得
     */
    private static final String JSON_KEY_CONNECTID = "connectId";

    /**
     * WebAPIによるConnectID取得
     */
    private String connectId;

    /**
     * @brief connectID取得処理
     * @n
     * @return connectID
     */
    public String getConnectId() {
        return connectId;
    }

    /**
     * WebAPIによるレスポンスデータ（JSON形式）からのConnectID取得設定処理
     * @param responseRawData WebAPIによるレスポンスデータ（JSON形式）
     */
    public void putResponseRawData(String responseRawData) {
        try {
            // Cleared first, so a response without the key, or one that fails to parse, leaves
            // null rather than the value from an earlier call.
            connectId = null;

            JSONObject jsonObject = new JSONObject(responseRawData);
            // isNull is true both when the key is absent and when its value is JSON null; in
            // either case connectId stays null.
            if (!jsonObject.isNull(JSON_KEY_CONNECTID)) {
                connectId = jsonObject.getString(JSON_KEY_CONNECTID);
            }

            EISLog.d("connectId: " + connectId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
