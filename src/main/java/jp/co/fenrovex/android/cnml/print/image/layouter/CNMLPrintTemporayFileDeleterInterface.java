package jp.co.fenrovex.android.cnml.print.image.layouter;

import androidx.annotation.NonNull;

/**
 * 一時ファイル削除インターフェース
 *
 * 解析を行う上で発生した一時ファイルの削除を行う
 */
public interface CNMLPrintTemporayFileDeleterInterface {

    /**
     * 一時ファイルの追加
     *
     * @param filePath 一時ファイルのパス
     */
    void addTemporaryFile(@NonNull final String filePath);

    /**
     * 一時ファイルの削除
     */
    void deleteTemporaryFiles();
}
