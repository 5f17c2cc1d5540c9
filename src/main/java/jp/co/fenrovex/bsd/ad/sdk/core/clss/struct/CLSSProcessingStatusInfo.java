package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * StatusResponse (デバイスサービス) の処理状態の構造体.
 */
public class CLSSProcessingStatusInfo {
    /** 処理の残り. */
    public String processingRemain;

    public CLSSProcessingStatusInfo() {
        processingRemain = "";
    }

    public String getProcessingRemain() {
        return processingRemain;
    }
}
