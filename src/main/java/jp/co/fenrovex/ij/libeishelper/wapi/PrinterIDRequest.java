/*
 * Builds the HTTP request for the PrinterID WebAPI from a PrinterIDRequestParam. createBody
 * produces a JSON object with the serial number, MAC address, model name and region. createHeader
 * produces the JSON content type, the client ID looked up through FxStrUtil, and an Authorization
 * value signed with the parameter's request key. PrinterIDSequence's task calls both and posts
 * them to the parameter's URL.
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
 * WebAPI（PrinterID取得・発行）リクエストヘッダ・ボディ定義
 */
class PrinterIDRequest {
    /**
     * JSONキー：シリアル番号
     */
    private static final String JSON_KEY_SERIALNUMBER = "serialNumber";

    /**
     * JSONキー：MACアドレス
     */
    private static final String JSON_KEY_MACADDRESS = "macAddress";

    /**
     * JSONキー：機種
     */
    private static final String JSON_KEY_MODELNAME = "modelName";

    /**
     * JSONキー：地域
     */
    private static final String JSON_KEY_REGION = "region";

    /**
     * WebAPIリクエスト時のパラメータ
     */
    private final PrinterIDRequestParam printerIDRequestParam;

    /**
     * Constructor
     * @param p PrinterIDリクエスト時のパラメータ
     */
    public PrinterIDRequest(PrinterIDRequestParam p) {
        printerIDRequestParam = p;
    }

    /**
     * @brief PrinterID取得・発行リクエスト送信用ボディの作成<br>
     * @n
     * @return PrinterID取得・発行リクエスト送信用ボディ
     */
    public String createBody() {
        JSONObject json = new JSONObject();
        String body = "";
        try {
            // Each of the four values is added only when it is non-null and non-empty. With only
            // serial number "S1" set, the body is {"serialNumber":"S1"}.
            if (!CommonUtil.isNullOrEmpty(printerIDRequestParam.getSerialNo())) {
                json.put(JSON_KEY_SERIALNUMBER, printerIDRequestParam.getSerialNo());
            }
            if (!CommonUtil.isNullOrEmpty(printerIDRequestParam.getMacAddress())) {
                json.put(JSON_KEY_MACADDRESS, printerIDRequestParam.getMacAddress());
            }
            if (!CommonUtil.isNullOrEmpty(printerIDRequestParam.getModelName())) {
                json.put(JSON_KEY_MODELNAME, printerIDRequestParam.getModelName());
            }
            if (!CommonUtil.isNullOrEmpty(printerIDRequestParam.getDeviceRegion())) {
                json.put(JSON_KEY_REGION, printerIDRequestParam.getDeviceRegion());
            }
            body = json.toString();
            EISLog.d(body);
        } catch(JSONException e) {
            // A JSONException is only logged, which leaves the empty string as the body that
            // executeRequest sends.
            EISLog.d(CommonUtil.exceptionToString(e));
        }
        return body;
    }

    /**
     * @brief PrinterID取得・発行リクエストヘッダ作成<br>
     * @n
     * @return PrinterID取得・発行リクエストヘッダ
     */
    public Map<String,String> createHeader() {
        try {
            Map<String,String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            headers.put("Eis-Client-Id", FxStrUtil.getString(FxStrUtil.StrType.StrTypePrinterIDServerClientID));

            // The header value has the form "Data=<nonce>,Signature=<signature>", where the
            // signature is computed by CommonUtil.createHmacSignature from the nonce and the
            // request key. A new nonce is drawn on each call.
            String nonce = CommonUtil.createRandomString(32);
            headers.put("Authorization", "Data=" +  nonce + ","
                    + "Signature=" + CommonUtil.createHmacSignature(nonce, printerIDRequestParam.getRequestKey()));

            return headers;
        } catch (InvalidKeyException e) {
            // If this is raised inside PrinterIDSequence's task, getPrinterIDFromServer reports it
            // with the detailed code DC_GET_PRINTER_ID_FROM_SERVER_CONNECTION_ERROR.
            throw new IllegalArgumentException(e);
        }
    }
}
