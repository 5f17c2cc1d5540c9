/*
 * Builds a printable document by collecting, in queue order, the image-info arrays of every job in
 * the given print queues into the superclass's file-info list. It then sets the document name and,
 * for a single-file document whose key 7 holds 201, a password read from key 2.
 */
package app.lantedor;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.image.type.CNMLImageInfoKey;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintableDocument;

import print.job.PrintImageInfo;
import print.job.PrintJobQueue;

/**
 * 画像印刷用のドキュメント
 *
 */
public final class ImagePrintableDocument extends CNMLPrintableDocument {

    /**
     * コンストラクタ
     * @param docName ドキュメント名
     * @param imagePrintableQueue 印刷キューのリスト
     */
    public ImagePrintableDocument(@NonNull String docName,
                                  ArrayList<PrintJobQueue> imagePrintableQueue) {
        if (null != imagePrintableQueue) {
            for (PrintJobQueue queue: imagePrintableQueue) {
                if (null != queue) {
                    int jobCount = queue.getJobCount();
                    // Job indices run from 1 to getJobCount() inclusive. Null queues, null jobs
                    // and jobs without image info are skipped, so the list may end up empty.
                    for (int jobIndex = 1; jobIndex <= jobCount; jobIndex++) {
                        PrintImageInfo printImageInfo = queue.getJob(jobIndex);
                        if (null != printImageInfo) {
                            SparseArray<Object> originalInfo = printImageInfo.imageInfo;
                            if (null != originalInfo) {
                                mPrintFileInfoList.add(originalInfo);
                            }
                        }
                    }
                }
            }
        }

        // PDFパスワードの設定（1ファイルで種別が 201 の場合のみ）
        String pdfPassword = null;
        // With zero or several collected files the password stays null.
        if (mPrintFileInfoList.size() == 1) {
            SparseArray<Object> pdfInfo = mPrintFileInfoList.get(0);
            if (CNMLImageInfoKey.getIntValue(pdfInfo, 7, 0) == 201) {
                pdfPassword = CNMLImageInfoKey.getStringValue(pdfInfo, 2, null);
            }
        }
        mPdfPassword = pdfPassword;
        mPrintDocumentName = docName;
    }
}
