package jp.co.fenrovex.bsd.ad.sdk.core.util.struct;

/**
 * CNLF (レイアウト計算) の定義値.
 */
public final class CNLF_Define {

    /** 用紙サイズ種別: 定形サイズ. */
    public static final int CNLF_PAPERSIZE_TYPE_FIXED = 0;
    /** 用紙サイズ種別: 原寸 (画像サイズのまま). */
    public static final int CNLF_PAPERSIZE_TYPE_ACTUAL = 1;
    /** 用紙サイズ種別: ロール紙幅合わせ. */
    public static final int CNLF_PAPERSIZE_TYPE_ROLLFIT = 2;
    /** 用紙サイズ種別の上限 (未設定). */
    public static final int CNLF_PAPERSIZE_TYPE_MAX = 3;

    private CNLF_Define() {
    }
}
