package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * StatusResponse (デバイスサービス) のインク状態の構造体.
 */
public class CLSSDeviceInkInfo {
    /** インクの状態. */
    public String status;

    public CLSSDeviceInkInfo() {
        status = "";
    }

    public String getStatus() {
        return status;
    }
}
