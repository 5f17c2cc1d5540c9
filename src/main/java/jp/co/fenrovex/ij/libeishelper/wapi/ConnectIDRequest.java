/*
 * Builds the HTTP request for the ConnectID WebAPI. createBody turns the serial number and MAC
 * address from a ConnectIDRequestParam into a JSON object string. createHeader adds the JSON
 * content type, the client ID looked up through FxStrUtil, and an Authorization value that signs a
 * fresh nonce with the parameter's request key. ConnectIDSequence's task calls both methods and
 * posts the results to the parameter's URL.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Map;

import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISLog;
import jp.co.fenrovex.ij.libeishelper.tools.FxStrUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebAPI（ConnectID取得）リクエストヘッダ・ボディ定義
 */
class ConnectIDRequest {
    /**
     * JSONキー：シリアル番号
     */
    private static final String JSON_KEY_SERIALNUMBER = "serialNumber";

    /**
     * JSONキー：MACアドレス
     */
    private static final String JSON_KEY_MACADDRESS = "macAddress";

    /**
     * WebAPIリクエスト時のパラメータ
     */
    private final ConnectIDRequestParam connectIDRequestParam;

    /**
     * Constructor
     * @param p ConnectIDリクエスト時のパラメータ
     */
    public ConnectIDRequest(ConnectIDRequestParam p) {
        connectIDRequestParam = p;
    }

    /**
     * @brief WebAPI（ConnectID取得）リクエストボディ生成処理
     * @n
     * @return リクエストボディ
     */
    public String createBody() {
        JSONObject json = new JSONObject();
        String body = "";

        try{
            // A value that is null or empty is left out of the JSON, so with neither value set the
            // body is "{}".
            if (!CommonUtil.isNullOrEmpty(connectIDRequestParam.getSerialNo())) {
                json.put(JSON_KEY_SERIALNUMBER, connectIDRequestParam.getSerialNo());
            }
            if (!CommonUtil.isNullOrEmpty(connectIDRequestParam.getMacAddress())) {
                json.put(JSON_KEY_MACADDRESS, connectIDRequestParam.getMacAddress());
            }
            body = json.toString();
            EISLog.d(body);
        } catch(JSONException e) {
            // On JSONException the error is only logged, and the method returns the empty string
            // that body started as.
            EISLog.d(CommonUtil.exceptionToString(e));
        }
        return body;
    }

    /**
     * @brief WebAPI（ConnectID取得）リクエストヘッダ生成処理
     * @n
     * @return リクエストヘッダ
     */
    public Map<String,String> createHeader() {
        try {
            Map<String,String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            headers.put("Eis-Client-Id", FxStrUtil.getString(FxStrUtil.StrType.StrTypePrinterIDServerClientID));

            // The header value has the form "Data=<nonce>,Signature=<signature>", where the
            // signature comes from CommonUtil.createHmacSignature over the nonce and the request
            // key. A new nonce is drawn on each call.
            String nonce = CommonUtil.createRandomString(32);

            headers.put("Authorization", "Data=" +  nonce + ","
                    + "Signature=" + CommonUtil.createHmacSignature(nonce, connectIDRequestParam.getRequestKey()));

            return headers;
        } catch (InvalidKeyException e) {
            // If this is thrown inside ConnectIDSequence's task, getConnectIDFromServer reports it
            // as an EISConnectionErrorException.
            throw new IllegalArgumentException(e);
        }
    }
}
