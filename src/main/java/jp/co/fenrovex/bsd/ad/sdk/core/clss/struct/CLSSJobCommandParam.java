package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * サービス種別とジョブIDだけを持つコマンド (GetStatus, EndJob, CancelJob) のパラメータの共通部.
 */
public abstract class CLSSJobCommandParam {
    public int serviceType;
    public String jobID;

    protected CLSSJobCommandParam() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        serviceType = 65535;
        jobID = null;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }
}
