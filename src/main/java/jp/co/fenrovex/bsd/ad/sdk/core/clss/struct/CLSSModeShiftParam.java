package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * ModeShift コマンドのパラメータ.
 */
public class CLSSModeShiftParam {
    public int serviceType;
    public String jobID;
    public String ijMode;

    public CLSSModeShiftParam() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        serviceType = 65535;
        jobID = null;
        ijMode = null;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public void setIjMode(String ijMode) {
        this.ijMode = ijMode;
    }
}
