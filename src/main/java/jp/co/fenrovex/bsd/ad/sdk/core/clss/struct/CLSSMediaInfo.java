package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * CapabilityResponse (印刷サービス) の用紙種類情報の構造体.
 */
public class CLSSMediaInfo {
    /** 用紙種類ID. */
    public int papertypeID;
    /** フチなし印刷の可否. */
    public boolean borderlessprintAvailable;
    /** フチあり印刷の可否. */
    public boolean borderprintAvailable;
    /** 使用できるカラーモード. */
    public int[] colormodeID;
    /** 使用できる両面設定. */
    public int[] duplexID;

    public CLSSMediaInfo() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        papertypeID = 65535;
        borderlessprintAvailable = false;
        borderprintAvailable = false;
        colormodeID = null;
        duplexID = null;
    }
}
