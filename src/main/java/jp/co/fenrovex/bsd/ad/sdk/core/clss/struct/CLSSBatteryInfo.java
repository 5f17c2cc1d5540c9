package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * StatusResponse (印刷サービス) のバッテリー情報の構造体.
 */
public class CLSSBatteryInfo {
    /** バッテリーの状態. */
    public int[] status;

    public CLSSBatteryInfo() {
        status = null;
    }
}
