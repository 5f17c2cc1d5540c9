/*
 * Starts a native PDF document on a worker thread from the source image path and output path held
 * in a PDFDocumentInfo. It then stores the code in the creator's lastResult and reports it through
 * onDocumentOpened. The callback must be the CNMLPDFCreator, since run casts it to that class.
 */
package jp.co.fenrovex.android.cnml.util.pdf.operation;

import app.core.sdk.common.base.pdf.info.PDFDocumentInfo;
import app.core.sdk.common.base.util.operation.Operation;

import jp.co.fenrovex.android.cnml.util.pdf.CNMLPDFCreator;

/**
 *
 * PDFドキュメントの作成を始める非同期処理.<br>
 *
 */
public class CNMLBeginPDFDocumentOperation extends Operation {
    /** コールバック処理を行うクラスの参照. */
    public BeginCallback callback = null;

    /** JpegからPdfへのコンバート処理のJNI側のインスタンス. */
    public final Object docHandle;

    /** jpegの情報、出力のファイル名を管理するクラス. */
    public final PDFDocumentInfo documentInfo;

    /**
     * mscanライブラリを読み込む.
     */
    static {
        System.loadLibrary("mscan");
    }

    /**
     * 引数付きのコンストラクタ.
     * @param docHandle PDFドキュメントを開いた時のインスタンス
     * @param documentInfo 生成するPDFの設定情報
     */
    public CNMLBeginPDFDocumentOperation(Object docHandle, PDFDocumentInfo documentInfo) {
        this.docHandle = docHandle;
        this.documentInfo = documentInfo;
    }

    @Override
    public void run() {
        int errorCode;

        if (!super.isCanceled()) {
            String imagePath = documentInfo.filePath;
            String pdfPath = documentInfo.outputFilePath;
            // The handle is the one given to the constructor; this operation never stores a handle
            // on the creator.
            int nativeResult = nativeCnmlPDFStartDoc(this.docHandle, imagePath,
                    pdfPath);
            errorCode = CNMLPDFCreator.convertResult(nativeResult);
        } else {
            errorCode = -1;
        }

        if (super.isCanceled()) {
            // A cancellation seen after the native call replaces the converted result with 2,
            // which does not go through convertResult.
            errorCode = 2;
        }

        if (callback != null) {
            CNMLPDFCreator creator = (CNMLPDFCreator) callback;
            creator.lastResult = errorCode;
            CNMLPDFCreator.Listener listener = creator.listener;
            if (listener != null) {
                listener.onDocumentOpened(creator, errorCode);
            }
        }
    }

    /**
     * Takes the handle, the source path and the output path, in the order run passes
     * documentInfo.filePath and outputFilePath.
     */
    public native int nativeCnmlPDFStartDoc(Object docHandle,
            String srcPath, String filePath);

    /**
     * 非同期処理の完了を通知する先を表すインターフェース.
     */
    public interface BeginCallback {
    }
}
