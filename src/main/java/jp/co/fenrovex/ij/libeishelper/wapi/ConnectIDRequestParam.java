package jp.co.fenrovex.ij.libeishelper.wapi;

import jp.co.fenrovex.ij.libeishelper.tools.FxStrUtil;

/**
 * WebAPI（ConnectID取得）で使用するパラメータ保持
 */
public class ConnectIDRequestParam {
    /**
     * ConnectID取得URL
     */
    private final String requestUrl;

    /**
     * ConnectID取得用Authorization生成キー
     */
    private final String requestKey;

    /**
     * WebAPIリクエスト時のパラメータ：シリアル番号
     */
    private final String serialNo;

    /**
     * WebAPIリクエスト時のパラメータ：ターゲット機器の接続情報
     */
    private final String macAddress;

    /**
     * Constructor
     * @param serialNo シリアル番号
     * @param macAddress ターゲット機器の接続情報
     */
    public ConnectIDRequestParam(String serialNo, String macAddress) {
        // serialNo and macAddress may be null or empty; ConnectIDRequest then omits them from the
        // body.
        this.serialNo = serialNo;
        this.macAddress = macAddress;
        // The URL and key are looked up once, at construction. The getters return these stored
        // values. The key type is the same PrinterIDKey that PrinterIDRequestParam uses.
        requestUrl = FxStrUtil.getString(FxStrUtil.StrType.StrTypeConnectIDURL);
        requestKey = FxStrUtil.getString(FxStrUtil.StrType.StrTypePrinterIDKey);
    }

    /**
     * @brief ターゲット機器の接続情報（MACアドレス）取得処理
     * @n
     * @return ターゲット機器の接続情報（MACアドレス）
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * @brief ConnectID取得用Authorization生成キー
     * @n
     * @return ConnectID取得用Authorization生成キー
     */
    public String getRequestKey() {
        return requestKey;
    }

    /**
     * @brief ConnectID取得URL取得処理
     * @n
     * @return ConnectID取得URL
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
