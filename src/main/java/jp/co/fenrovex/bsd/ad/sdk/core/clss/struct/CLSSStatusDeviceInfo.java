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
    /** EID (プリンター情報ページ) の情報. */
    public String eidInfo;
    /** CPC の契約状態. */
    public int cpcContractStatus;
    /** ARS の契約状態. */
    public int arsContractStatus;
    /** インク定期配送の契約状態. */
    public int inkSubscriptionStatus;
    /** 延長保証の状態. */
    public int extendedWarrantyStatus;
    /** The subscription activation state (1 activated, 2 activating). */
    public int zenleVanStatus;
    /** セットアップの状態. */
    public CLSSSetupOnPrinterInfo setupInfo;
    /** 本体で進めるセットアップの状態. */
    public CLSSSetupOnPrinterInfo setupOnPrinterInfo;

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
        eidInfo = null;
        cpcContractStatus = 65535;
        arsContractStatus = 65535;
        inkSubscriptionStatus = 65535;
        extendedWarrantyStatus = 65535;
        zenleVanStatus = 65535;
        setupInfo = new CLSSSetupOnPrinterInfo();
        setupOnPrinterInfo = new CLSSSetupOnPrinterInfo();
    }

    public int getArsContractStatus() {
        return arsContractStatus;
    }

    public int getInkSubscriptionStatus() {
        return inkSubscriptionStatus;
    }

    public int getExtendedWarrantyStatus() {
        return extendedWarrantyStatus;
    }

    public CLSSSetupOnPrinterInfo getSetupInfo() {
        return setupInfo;
    }

    public CLSSSetupOnPrinterInfo getSetupOnPrinterInfo() {
        return setupOnPrinterInfo;
    }
}
