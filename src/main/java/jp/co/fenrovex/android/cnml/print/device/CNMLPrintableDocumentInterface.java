package jp.co.fenrovex.android.cnml.print.device;

import android.util.SparseArray;

import androidx.annotation.Nullable;

/**
 * データ保持インターフェイス
 */
public interface CNMLPrintableDocumentInterface {

    /**
     * ドキュメント名取得
     * @return ドキュメント名
     */
    @Nullable
    String getDocumentName();

    /**
     * ファイル数の取得
     * @return ファイル数
     */
    int getFileCount();

    /**
     * ファイル情報の取得
     * @param index インデックス
     * @return ファイル情報
     */
    @Nullable
    SparseArray<Object> getFileInfo(int index);

    /**
     * パスワードの取得
     * @return パスワード
     */
    @Nullable
    String getPassword();
}
