package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * StatusResponse の共通部の構造体.
 */
public class CLSSStatusInfo {
    /** ステータス. */
    public int status;
    /** ステータス詳細. */
    public int statusDetail;

    public CLSSStatusInfo() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        status = 65535;
        statusDetail = 65535;
    }
}
