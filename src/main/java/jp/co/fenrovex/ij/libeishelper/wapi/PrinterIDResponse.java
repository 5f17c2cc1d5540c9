/*
 * Parses a PrinterID WebAPI JSON response into tempPrinterId and printerId. putResponseRawData
 * sets whichever keys are present, and each getter returns its value, or null when the key was
 * absent or JSON null.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import jp.co.fenrovex.ij.libeishelper.tools.EISLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebAPIのリスポンスデータからAPKで使用する値を保持する。<br>
 * レスポンスデータはJSON。本情報の生成は仮PrinterIDの取得と発行の2種類がある。以下がレスポンスサンプルとなる。<br>
 * <pre>
 * 仮PrinterIDの場合<br>
 * {
 *   "tempPrinterId": "XXXXXXXXXX"
 * }<br>
 * <p>
 * <p>
 * PrinterIDの場合<br>
 * {
 *   "printerId": "XXXXXXXXXX"
 * }<br>
 * </pre>
 */
public class PrinterIDResponse {
    /**
     * JSONキー：仮PrinterID
     */
    private static final String JSON_KEY_TEMPPRINTERID = "tempPrinterId";

    /**
     * JSONキー：PrinterID
     */
    private static final String JSON_KEY_PRINTERID = "printerId";

    /**
     * 仮PrinterID
     */
    private String tempPrinterId;

    /**
     * PrinterID
     */
    private String printerId;

    /**
     * @brief PrinterID取得処理
     * @n
     * @return PrinterID
     */
    public String getPrinterId() {
        return printerId;
    }

    /**
     * @brief 仮PrinterID取得処理
     * @n
     * @return 仮PrinterID
     */
    public String getTempPrinterId() {
        return tempPrinterId;
    }

    /**
     * WebAPIによるレスポンスデータ（JSON形式）からのPrinterID/仮PrinterID設定処理
     * @param responseRawData WebAPIによるレスポンスデータ（JSON形式）
     */
    public void putResponseRawData(String responseRawData) {
        try {
            // Both fields are reset first, so a response carrying only one key leaves the other
            // null instead of keeping an earlier value. The two keys are read independently, so
            // both may be set.
            tempPrinterId = null;
            printerId = null;

            JSONObject jsonObject = new JSONObject(responseRawData);
            if (!jsonObject.isNull(JSON_KEY_TEMPPRINTERID)) {
                tempPrinterId = jsonObject.getString(JSON_KEY_TEMPPRINTERID);
            }
            if (!jsonObject.isNull(JSON_KEY_PRINTERID)) {
                printerId = jsonObject.getString(JSON_KEY_PRINTERID);
            }

            EISLog.d("tempPrinterId: " + tempPrinterId);
            EISLog.d("printerId: " + printerId);
        } catch (JSONException e) {
            // Malformed JSON is rethrown unchecked; inside PrinterIDSequence's task it becomes the
            // connection-error detailed code.
            throw new IllegalArgumentException(e);
        }
    }
}
