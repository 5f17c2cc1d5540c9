package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * SendData コマンドのパラメータ.
 */
public class CLSSSendDataParam {
    public String jobID;
    public int format;
    public int dataSize;

    public CLSSSendDataParam() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        jobID = null;
        format = 65535;
        dataSize = 65535;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }
}
