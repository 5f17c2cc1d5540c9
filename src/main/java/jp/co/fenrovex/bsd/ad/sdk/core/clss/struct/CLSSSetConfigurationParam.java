package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * SetConfiguration コマンドのパラメータ.
 */
public class CLSSSetConfigurationParam {
    public int serviceType;
    public String jobID;
    /** 印刷設定 (印刷サービス). */
    public CLSSPrintSettingsInfo printSettings;
    /** デバイス設定 (デバイスサービス). */
    public CLSSConfigurationDeviceInfo deviceSettings;

    public CLSSSetConfigurationParam() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        serviceType = 65535;
        jobID = null;
        printSettings = null;
        deviceSettings = null;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public void setPrintSettings(CLSSPrintSettingsInfo printSettings) {
        this.printSettings = printSettings;
    }

    public void setDeviceSettings(CLSSConfigurationDeviceInfo deviceSettings) {
        this.deviceSettings = deviceSettings;
    }
}
