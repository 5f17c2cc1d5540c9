package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * SetJobConfiguration コマンドのパラメータ.
 */
public class CLSSSetJobConfigurationParam {
    public String jobID;
    public String dateTime;
    public int deviceSideGuide;
    public int mediaDetec;
    public int jobCopies;
    public int mismatchMode;

    public CLSSSetJobConfigurationParam() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        jobID = null;
        dateTime = null;
        deviceSideGuide = 65535;
        mediaDetec = 65535;
        jobCopies = 65535;
        mismatchMode = 65535;
    }

    public void setjobID(String jobID) {
        this.jobID = jobID;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDeviceSideGuide(int deviceSideGuide) {
        this.deviceSideGuide = deviceSideGuide;
    }

    public void setMediaDetec(int mediaDetec) {
        this.mediaDetec = mediaDetec;
    }

    public void setJobCopies(int jobCopies) {
        this.jobCopies = jobCopies;
    }

    public void setMismatchMode(int mismatchMode) {
        this.mismatchMode = mismatchMode;
    }
}
