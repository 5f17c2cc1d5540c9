package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * StatusResponse (デバイスサービス) のセットアップ状態の構造体.
 */
public class CLSSSetupOnPrinterInfo {
    /** レスポンスに該当の要素があったか. */
    public boolean rootTag;
    /** 主状態. */
    public String mainStatus;
    /** 現在のサポートコード. */
    public String currentSupportCode;
    /** インク状態. */
    public CLSSDeviceInkInfo[] deviceInkInfo;
    /** 処理状態. */
    public CLSSProcessingStatusInfo processingStatus;

    public CLSSSetupOnPrinterInfo() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        rootTag = false;
        mainStatus = "";
        currentSupportCode = "";
        deviceInkInfo = new CLSSDeviceInkInfo[0];
        processingStatus = new CLSSProcessingStatusInfo();
    }

    public boolean hasRootTag() {
        return rootTag;
    }

    public String getMainStatus() {
        return mainStatus;
    }

    public String getCurrentSupportCode() {
        return currentSupportCode;
    }

    public CLSSDeviceInkInfo[] getDeviceInkInfo() {
        return deviceInkInfo;
    }

    public CLSSProcessingStatusInfo getProcessingStatus() {
        return processingStatus;
    }
}
