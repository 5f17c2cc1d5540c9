package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * CLSSレスポンス共通情報の構造体.
 */
public class CLSSResponseInfo {
    /** オペレーションID. */
    public int operationID;
    /** サービス種別. */
    public int serviceType;
    /** レスポンス. */
    public int response;
    /** レスポンス詳細. */
    public int responseDetail;
    /** ジョブID. */
    public String jobID;
    /** IJオペレーションID. */
    public int ijoperationID;
    /** IJレスポンス. */
    public int ijresponse;

    public CLSSResponseInfo() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        operationID = 65535;
        serviceType = 65535;
        response = 65535;
        responseDetail = 65535;
        jobID = null;
        ijoperationID = 65535;
        ijresponse = 65535;
    }
}
