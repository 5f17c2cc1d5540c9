package jp.co.fenrovex.android.cnml.print.image.layouter;

import androidx.annotation.Nullable;

/**
 * 論理用紙のインターフェース
 */
public interface CNMLPrintLogicalPaperInterface {
    /**
     * 取得インターフェース
     *
     * @return スプールファイルのパス
     */
    @Nullable
    String getSpoolFilePath();

    /**
     * 取得インターフェース
     *
     * @return 横幅
     */
    int getPaperWidth();

    /**
     * 取得インターフェース
     *
     * @return 高さ
     */
    int getPaperHeight();
}
