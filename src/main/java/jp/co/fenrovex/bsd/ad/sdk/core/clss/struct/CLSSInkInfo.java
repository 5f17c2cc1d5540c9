package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * StatusResponse (印刷サービス) のインク情報の構造体.
 */
public class CLSSInkInfo {
    /** インクの型番 (未使用の要素は ""). */
    public String model;

    public CLSSInkInfo() {
        model = "";
    }
}
