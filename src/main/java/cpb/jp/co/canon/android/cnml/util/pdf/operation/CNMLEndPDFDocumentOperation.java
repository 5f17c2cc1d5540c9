/*
 * Finishes a PDF document in native code as a cancelable operation and then frees it. run() calls
 * end-document first, and calls close on the same native object only when the converted result is
 * 0 and the operation is not canceled. The receiver, if set, gets the final code, and 2 replaces
 * that code on cancellation.
 */
package cpb.jp.co.canon.android.cnml.util.pdf.operation;

import cpb.jp.co.canon.android.cnml.util.pdf.CNMLPDFCreator;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public class CNMLEndPDFDocumentOperation extends CNMLOperation {

    /**
     * EndPDFDocumentReceiverのコールバックを受けるリスナークラス
     */
    private EndPDFDocumentReceiver mReceiver = null;

    /** Nativeオブジェクト */
    private final Object mNativeObject;

    /**
     * native Func.(Print)<br>
     * pdfドキュメント終了処理<br>
     *
     * @param  nativeObject Nativeオブジェクト（スレッド間で共有用）
     */
    public CNMLEndPDFDocumentOperation(Object nativeObject) {
        mNativeObject = nativeObject;
    }

    /**
     * native Func.(Print)<br>
     * pdfドキュメント終了処理<br>
     */
    public native int nativeCnmlPDFEndDoc(Object nativeObject);

    /**
     * native Func.(Print)<br>
     * ドキュメント開放処理<br>
     */
    public native void nativeCnmlPDFClose(Object nativeObject);

    /**
     * native Func.<br>
     * モジュールの読み込み<br>
     */
    static {
        // Loaded when the class is initialized, so both native methods are bound before run() can
        // use them.
        System.loadLibrary("mscan");
    }

    /**
     * スレッドの処理<br>
     * native CALL<br>
     * PDFドキュメントの終了処理<br>
     */
    @Override
    public void run() {
        int resultError = 0;

        if (super.isCanceled() == false) {
            // pdfドキュメント終了処理を呼び出す。
            resultError = CNMLPDFCreator.convertResultFromJpeg2PdfResult(nativeCnmlPDFEndDoc(mNativeObject));
            // ERROR_SUCCESSの場合、書き込み閉
            if (super.isCanceled() == false && resultError == 0) {
                // Close follows end-document only on success; after an end failure or a cancel,
                // close is not called here.
                nativeCnmlPDFClose(mNativeObject);
            }
            // The converted end-document result is logged on every run that was not canceled at
            // the start, success included.
            CNMLACmnLog.outObjectError(this, "run", "native error errorCode:" + resultError);
        }

        if (super.isCanceled()) {
            // Cancellation seen here replaces any earlier result with 2, even a successful end.
            resultError = 2;
        }

        // スレッドの処理終了をリスナーハンドラに通知する
        if (mReceiver != null) {
            // The finish notice is sent on every path through run() when a receiver is set.
            mReceiver.endPDFDocumentOperationFinishNotify(this, resultError);
        }
    }

    /**
     * EndPDFDocumentReceiverのリスナーを設定
     *
     * @param receiver リスナークラス
     */
    public void setReceiver(EndPDFDocumentReceiver receiver) {
        mReceiver = receiver;
    }

    /**
     * Pdfライブラリより、スレッド処理終了時に通知されるリスナークラス
     */
    public interface EndPDFDocumentReceiver {

        /**
         * スレッドでの処理が終了した際に、呼出し元へ通知される。
         * スレッド呼出し元クラスで確認する。
         *
         * @param  operation スレッド処理が終了したインスタンス
         * @param  resultCode エラーコード
         */
        public void endPDFDocumentOperationFinishNotify(CNMLEndPDFDocumentOperation operation, int resultCode);
    }

}
