package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * SetPageConfiguration コマンドのパラメータ.
 */
public class CLSSSetPageConfigurationParam {
    public String jobID;
    public int nextPage;
    public int preraration;

    public CLSSSetPageConfigurationParam() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        jobID = null;
        nextPage = 65535;
        preraration = 65535;
    }

    public void setjobID(String jobID) {
        this.jobID = jobID;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public void setPreraration(int preraration) {
        this.preraration = preraration;
    }
}
