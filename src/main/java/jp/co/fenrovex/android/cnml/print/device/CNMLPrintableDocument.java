/*
 * Holds a print job's document name, an optional PDF password, and one image-info entry for each
 * file path, built by CNMLImageInfoCreator. Callers read files by a 1-based index that runs from 1
 * to getFileCount.
 */
package jp.co.fenrovex.android.cnml.print.device;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.image.CNMLImageInfoCreator;

/**
 * ドキュメントクラス
 */
public class CNMLPrintableDocument implements CNMLPrintableDocumentInterface {

    /// 印刷ドキュメント情報 -------------------------------------------->
    /** ファイル情報リスト */
    @NonNull
    protected final ArrayList<SparseArray<Object>> mPrintFileInfoList = new ArrayList<>();
    /** 文書名 */
    @Nullable
    protected String mPrintDocumentName = null;
    /** PDF文書のパスワード */
    @Nullable
    protected String mPdfPassword = null;


    /**
     * コンストラクタ
     */
    public CNMLPrintableDocument() {
    }

    @Override
    @Nullable
    public String getDocumentName() {
        return mPrintDocumentName;
    }

    @Override
    public int getFileCount() {
        return mPrintFileInfoList.size();
    }

    @Override
    @Nullable
    public SparseArray<Object> getFileInfo(int index) {
        // The index is 1-based: with three files, index 1 returns the first entry and index 3 the
        // last, while 0, negative values or 4 give null.
        return ((index > 0) && (index <= mPrintFileInfoList.size()) ? mPrintFileInfoList.get(index - 1) : null);
    }

    @Override
    @Nullable
    public String getPassword() {
        return mPdfPassword;
    }

    /**
     * コンストラクタ
     * @param list ファイルパスリスト
     * @param docName ドキュメント名
     * @param password パスワード
     */
    public CNMLPrintableDocument(@Nullable List<String> list, @Nullable String docName, @Nullable String password) {
        // ドキュメント情報を設定する。
        if (list != null && list.size() > 0) {
            final int length = list.size();
            for (int idx = 0; idx < length; idx++) {
                final String filePath = list.get(idx);
                // Null paths are skipped, but the number passed on is the position in the input
                // list. For [a, null, b], the two stored entries get the numbers 1 and 3, while
                // getFileInfo reaches them at 1 and 2.
                if (filePath != null) {
                    mPrintFileInfoList.add(CNMLImageInfoCreator.pathToImageInfo(filePath, idx + 1));
                }
            }
        }
        mPrintDocumentName = docName;
        mPdfPassword = password;
    }

}
