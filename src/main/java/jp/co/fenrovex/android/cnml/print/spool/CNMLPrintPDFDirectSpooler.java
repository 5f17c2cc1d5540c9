package jp.co.fenrovex.android.cnml.print.spool;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.cnml.image.type.CNMLImageInfoKey;

/**
 * スプールファイルへの出力(PDF DIRECT用)
 */
public class CNMLPrintPDFDirectSpooler extends CNMLPrintSpooler {

    /**
     * PDF DIRECT用のスプールファイルを作成する.
     * バージョン行の後に、ファイル1件につき1行でPDFファイルのパスを書き込む.
     *
     * @param fileInfoList  印刷するファイルの情報
     * @param spoolFilePath 作成するスプールテキストファイルのパス
     * @return 0:成功, 2:失敗
     */
    public static int writeSpoolFileToPDFDirect(@NonNull final ArrayList<SparseArray<Object>> fileInfoList,
                                                @Nullable final String spoolFilePath) {
        CNMLACmnLog.outStaticMethod(3, CNMLPrintPDFDirectSpooler.class, "writeSpoolFileToPDFDirect");
        if (spoolFilePath == null) {
            return 2;
        }
        ArrayList<String> contents = new ArrayList<>();
        contents.add(VERSION);
        for (SparseArray<Object> fileInfo : fileInfoList) {
            String path = CNMLImageInfoKey.getStringValue(fileInfo, CNMLImageInfoKey.URL);
            if (path == null) {
                return 2;
            }
            contents.add(path);
        }
        return CNMLFileUtil.writeToText(contents, spoolFilePath, false) ? 0 : 2;
    }
}
