package jp.co.fenrovex.ij.libeishelper.wapi;

import jp.co.fenrovex.ij.libeishelper.tools.FxStrUtil;

/**
 * Holds the four body fields for a PrinterID or temporary PrinterID request, plus the server URL
 * and signing key.
 */
public class PrinterIDRequestParam {
    /**
     * PrinterID取得URL
     */
    private final String requestUrl;

    /**
     * PrinterID取得・発行用Authorization生成キー
     */
    private final String requestKey;

    /**
     * PrinterID/仮PrinterID発行リクエスト時のパラメータ：機種
     */
    private final String modelName;

    /**
     * PrinterID/仮PrinterID発行リクエスト時のパラメータ：シリアル番号
     */
    private final String serialNo;

    /**
     * PrinterID/仮PrinterID発行リクエスト時のパラメータ：地域
     */
    private final String deviceRegion;

    /**
     * PrinterID/仮PrinterID発行リクエスト時のパラメータ：MACアドレス
     */
    private final String macAddress;

    /**
     * Constructor
     * @param modelName 機種
     * @param serialNo シリアル番号
     * @param deviceRegion 地域
     * @param macAddress MACアドレス
     */
    public PrinterIDRequestParam(String modelName, String serialNo, String deviceRegion, String macAddress) {
        // Any argument may be null or empty; PrinterIDRequest drops such fields from the body. The
        // argument order is model, serial, region, MAC, which differs from the body order.
        this.modelName = modelName;
        this.serialNo = serialNo;
        this.deviceRegion = deviceRegion;
        this.macAddress = macAddress;

        // These are looked up once, here. The key type is shared with ConnectIDRequestParam, while
        // the URL type is specific to PrinterID.
        requestUrl = FxStrUtil.getString(FxStrUtil.StrType.StrTypePrinterIDServerURL);
        requestKey = FxStrUtil.getString(FxStrUtil.StrType.StrTypePrinterIDKey);

    }

    /**
     * @brief 地域取得処理
     * @n
     * @return 地域
     */
    public String getDeviceRegion() {
        return deviceRegion;
    }

    /**
     * @brief MACアドレス取得処理
     * @n
     * @return MACアドレス
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * @brief 機種名取得処理
     * @n
     * @return 機種名
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * @brief PrinterID/仮PrinterID発行リクエスト時のAuthorization生成キー
     * @n
     * @return PrinterID/仮PrinterID発行リクエスト時のAuthorization生成キー
     */
    public String getRequestKey() {
        return requestKey;
    }

    /**
     * @brief PrinterID/仮PrinterID発行URL取得処理
     * @n
     * @return PrinterID/仮PrinterID発行URL
     */
    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * @brief シリアル番号取得処理
     * @n
     * @return シリアル番号
     */
    public String getSerialNo() {
        return serialNo;
    }
}
