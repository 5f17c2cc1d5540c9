package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * EndJob コマンドのパラメータ.
 */
public class CLSSEndJobParam {
    public int serviceType;
    public String jobID;

    public CLSSEndJobParam() {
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
