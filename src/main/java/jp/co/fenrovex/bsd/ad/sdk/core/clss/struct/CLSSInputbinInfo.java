package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * CapabilityResponse (印刷サービス) の給紙部情報の構造体.
 */
public class CLSSInputbinInfo {
    /** 給紙部ID. */
    public int inputbinid;
    /** 給紙部の値. */
    public int inputbin;
    /** フチあり印刷の余白. */
    public long[] margin_border;
    /** フチなし印刷の余白. */
    public int[] margin_borderless;
    /** ユーザー定義用紙の高さ (最小, 最大). */
    public long[] papersize_custom_height;
    /** ユーザー定義用紙の幅 (最小, 最大). */
    public long[] papersize_custom_width;

    public CLSSInputbinInfo() {
        init();
    }

    /**
     * 構造体メンバーの初期化を行う.
     */
    public void init() {
        inputbinid = 65535;
        inputbin = 65535;
        margin_border = null;
        margin_borderless = null;
        papersize_custom_height = null;
        papersize_custom_width = null;
    }

    public int getInputbinid() {
        return inputbinid;
    }

    public int getInputbin() {
        return inputbin;
    }

    public long[] getMargin_border() {
        return margin_border;
    }

    public int[] getMargin_borderless() {
        return margin_borderless;
    }

    public long[] getPapersize_custom_height() {
        return papersize_custom_height;
    }

    public long[] getPapersize_custom_width() {
        return papersize_custom_width;
    }
}
