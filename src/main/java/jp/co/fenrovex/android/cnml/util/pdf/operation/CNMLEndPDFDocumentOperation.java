/*
 * Ends and closes the native PDF document on a worker thread, then marks the creator as closed and
 * reports onDocumentClosed. The callback must be the CNMLPDFCreator, since run casts it to that
 * class.
 */
package jp.co.fenrovex.android.cnml.util.pdf.operation;

import app.core.sdk.common.base.log.output.CNMLACmnLog;
import app.core.sdk.common.base.util.operation.Operation;

import jp.co.fenrovex.android.cnml.util.pdf.CNMLPDFCreator;

/**
*
* PDFドキュメントの作成を終了させる非同期処理.<br>
* PDFファイルのクローズといった後処理を行う非同期処理
*
*/
public class CNMLEndPDFDocumentOperation extends Operation {
    /** コールバック処理を行うクラスの参照. */
    public EndCallback callback = null;

    /** JpegからPdfへのコンバート処理のJNI側のインスタンス. */
    public final Object docHandle;

    static {
        System.loadLibrary("mscan");
    }

    /**
     * 引数付きのコンストラクタ.
     * @param docHandle PDFドキュメントを開いた時のインスタンス
     */
    public CNMLEndPDFDocumentOperation(Object docHandle) {
        this.docHandle = docHandle;
    }

    @Override
    public void run() {
        int errorCode;

        if (!super.isCanceled()) {
            int nativeResult = nativeCnmlPDFEndDoc(docHandle);
            errorCode = CNMLPDFCreator.convertResult(nativeResult);

            if (!super.isCanceled() && errorCode == 0) {
                // The handle is closed only when the end step succeeded and no cancellation was
                // seen; in every other case nativeCnmlPDFClose is not called.
                nativeCnmlPDFClose(docHandle);
            }
            // This log runs after every native end, with the converted code.
            CNMLACmnLog.logMethod(this, "run", "native error errorCode:" + errorCode);
        } else {
            // When cancelled before the native calls, neither end nor close runs, and the code is
            // set to 2 just below.
            errorCode = 0;
        }

        if (super.isCanceled()) {
            errorCode = 2;
        }

        if (callback != null) {
            CNMLPDFCreator creator = (CNMLPDFCreator) callback;
            creator.lastResult = errorCode;
            // docHandle and pageCount are reset on every run that has a callback, success or
            // failure, so isOpen turns false and the next document numbers its pages from 1.
            creator.docHandle = null;
            creator.pageCount = 0;
            CNMLPDFCreator.Listener listener = creator.listener;
            if (listener != null) {
                listener.onDocumentClosed(creator, errorCode);
            }
        }
    }

    /**
     * PDFオブジェクトを閉じる.
     *
     * @param docHandle 書き込む先のPDFオブジェクト
     */
    public native void nativeCnmlPDFClose(Object docHandle);

    /**
     * PDF書き込みを終了する.
     *
     * @param docHandle 書き込む先のPDFオブジェクト
     */
    public native int nativeCnmlPDFEndDoc(Object docHandle);

    /**
     * 非同期処理の完了を通知する先を表すインターフェース.
     */
    public interface EndCallback {
    }
}
