package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * StartJob コマンドのパラメータ.
 */
public class CLSSStartJobParam {
    public int serviceType;
    public String jobID;
    public String bidi;
    public int hostEnvID;
    public int applicationID;
    public int keyMisdetection;
    public int forcepmdetection;
    public int box;
    public String jkey1;
    public int jobExecutionMode;
    public int jobExecutionTiming;
    public String jobName;
    public String uuid;

    public CLSSStartJobParam() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        serviceType = 65535;
        jobID = null;
        bidi = null;
        hostEnvID = 65535;
        applicationID = 65535;
        keyMisdetection = 65535;
        forcepmdetection = 65535;
        box = 65535;
        jkey1 = null;
        jobExecutionMode = 65535;
        jobExecutionTiming = 65535;
        jobName = null;
        uuid = null;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public void setBidi(String bidi) {
        this.bidi = bidi;
    }

    public void setHostEnvID(int hostEnvID) {
        this.hostEnvID = hostEnvID;
    }

    public void setApplicationID(int applicationID) {
        this.applicationID = applicationID;
    }

    public void setKeyMisdetection(int keyMisdetection) {
        this.keyMisdetection = keyMisdetection;
    }

    public void setForcepmdetection(int forcepmdetection) {
        this.forcepmdetection = forcepmdetection;
    }

    public void setBox(int box) {
        this.box = box;
    }

    public void setJkey1(String jkey1) {
        this.jkey1 = jkey1;
    }

    public void setJobExecutionMode(int jobExecutionMode) {
        this.jobExecutionMode = jobExecutionMode;
    }

    public void setJobExecutionTiming(int jobExecutionTiming) {
        this.jobExecutionTiming = jobExecutionTiming;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
