package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * StatusResponse (デバイスサービス) の構造体.
 */
public class CLSSStatusDeviceInfo {
    /** 有線LANのMACアドレス. */
    public String macAddressWired;
    /** 無線LANのMACアドレス. */
    public String macAddressWireless;
    /** アクセスポイントモードのMACアドレス. */
    public String macAddressAPmode;
    /** Wi-Fi DirectのMACアドレス. */
    public String macAddressWFD;
    /** Bluetoothアドレス. */
    public String bluetoothAddress;

    public CLSSStatusDeviceInfo() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        macAddressWired = null;
        macAddressWireless = null;
        macAddressAPmode = null;
        macAddressWFD = null;
        bluetoothAddress = null;
    }
}
