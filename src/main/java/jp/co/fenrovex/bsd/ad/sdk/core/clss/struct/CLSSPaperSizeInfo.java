package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * CapabilityResponse (印刷サービス) の用紙サイズ情報の構造体.
 */
public class CLSSPaperSizeInfo {
    /** 用紙サイズID. */
    public int papersizeID;
    /** フチあり印刷の幅. */
    public int borderprintWidth;
    /** フチあり印刷の長さ. */
    public int borderprintLength;
    /** フチなし印刷の幅. */
    public int borderlessprintWidth;
    /** フチなし印刷の長さ. */
    public int borderlessprintLength;
    /** 両面印刷の幅. */
    public int duplexprintWidth;
    /** 両面印刷の長さ. */
    public int duplexprintLength;
    /** フチあり印刷の余白. */
    public int[] marginBorder;
    /** 両面印刷の余白. */
    public int[] marginDuplex;
    /** 使用できる給紙部. */
    public int[] availableinputbin;

    public CLSSPaperSizeInfo() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        papersizeID = 65535;
        borderprintWidth = 0;
        borderprintLength = 0;
        borderlessprintWidth = 0;
        borderlessprintLength = 0;
        duplexprintWidth = 0;
        duplexprintLength = 0;
        marginBorder = null;
        marginDuplex = null;
        availableinputbin = null;
    }

    public int[] getMarginBorder() {
        return marginBorder;
    }

    public int[] getAvailableinputbin() {
        return availableinputbin;
    }
}
