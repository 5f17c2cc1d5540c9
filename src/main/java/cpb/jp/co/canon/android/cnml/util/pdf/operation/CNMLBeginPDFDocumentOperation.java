/*
 * Starts a PDF document in native code as a cancelable operation, passing two strings from a
 * TextInfo as the user and owner passwords. run() converts the native result with the shared PDF
 * result converter. It reports that result, together with the same TextInfo, to the receiver if
 * one is set.
 */
package cpb.jp.co.canon.android.cnml.util.pdf.operation;

import model.TextInfo;

import cpb.jp.co.canon.android.cnml.util.pdf.CNMLPDFCreator;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;

public class CNMLBeginPDFDocumentOperation extends CNMLOperation {

    /**
     * BeginPDFDocumentReceiverのコールバックを受けるリスナークラス
     */
    private BeginPDFDocumentReceiver mReceiver = null;

    /** Nativeオブジェクト */
    private final Object mNativeObject;
    /** DocumentSetting */
    private final TextInfo mDocumentSetting;

    /**
     * native Func.(Print)<br>
     * pdfドキュメント開始処理<br>
     *
     * @param  nativeObject Nativeオブジェクト（スレッド間で共有用）
     * @param  documentSetting  DocumentSetting
     */
    public CNMLBeginPDFDocumentOperation(Object nativeObject, TextInfo documentSetting) {
        mNativeObject = nativeObject;
        mDocumentSetting = documentSetting;
    }

    /**
     * native Func.(Print)<br>
     * pdfドキュメント開始処理<br>
     */
    public native int nativeCnmlPDFStartDoc(Object nativeObject, String userPassword, String ownerPassword);

    /**
     * native Func.<br>
     * モジュールの読み込み<br>
     */
    static {
        // Loaded when the class is initialized, so the native method is bound before run() can
        // call it.
        System.loadLibrary("mscan");
    }

    /**
     * スレッドの処理<br>
     * native CALL<br>
     * PDFドキュメントのスタート処理<br>
     */
    @Override
    public void run() {
        int resultError = 0;

        if (super.isCanceled() == false) {
            // pdfドキュメント開始処理を呼び出す。
            resultError = CNMLPDFCreator.convertResultFromJpeg2PdfResult(nativeCnmlPDFStartDoc(mNativeObject, mDocumentSetting.label, mDocumentSetting.value));
        } else {
            // -1 marks the native call as skipped because of cancellation, but the check below
            // sets 2 whenever isCanceled still reports true, so the receiver then sees 2.
            resultError = -1;
        }

        if (super.isCanceled()) {
            // A cancel noticed after the native call also replaces its result, success included,
            // with 2.
            resultError = 2;
        }

        // スレッドの処理終了をリスナーハンドラに通知する
        if (mReceiver != null) {
            // The document settings are handed back so the receiver can match the notice to its
            // request.
            mReceiver.beginPDFDocumentOperationFinishNotify(this, resultError, mDocumentSetting);
        }
    }

    /**
     * BeginPDFDocumentReceiverのリスナーを設定
     *
     * @param receiver リスナークラス
     */
    public void setReceiver(BeginPDFDocumentReceiver receiver) {
        mReceiver = receiver;
    }

    /**
     * Pdfライブラリより、スレッド処理終了時に通知されるリスナークラス
     */
    public interface BeginPDFDocumentReceiver {

        /**
         * スレッドでの処理が終了した際に、呼出し元へ通知される。
         * スレッド呼出し元クラスで確認する。
         *
         * @param  operation スレッド処理が終了したインスタンス
         * @param  resultCode エラーコード
         * @param  documentSetting ドキュメント設定
         */
        public void beginPDFDocumentOperationFinishNotify(CNMLBeginPDFDocumentOperation operation, int resultCode, TextInfo documentSetting);
    }
}
