/*
 * Turns JPEG images into a PDF through the native mscan library, with each native step run as an
 * Operation on OperationExecutor under the key "PDFCreatorOperation". The begin, add-page and end
 * operations receive this creator as their callback, cast it back to CNMLPDFCreator, and write
 * their results straight into its public fields lastResult, pageCount and docHandle before
 * notifying the Listener from the worker thread. isOpen depends only on docHandle, which the end
 * operation sets to null, so endDocument and cancelAndClose return an error code once it is null.
 */
package jp.co.fenrovex.android.cnml.util.pdf;

import app.core.sdk.common.base.log.output.CNMLACmnLog;
import app.core.sdk.common.base.pdf.info.PDFPageInfo;
import app.core.sdk.common.base.util.operation.OperationExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.util.pdf.operation.CNMLAddPDFPageOperation;
import jp.co.fenrovex.android.cnml.util.pdf.operation.CNMLBeginPDFDocumentOperation;
import jp.co.fenrovex.android.cnml.util.pdf.operation.CNMLEndPDFDocumentOperation;

/**
 * PDFファイル作成クラス.<br>
 * PDFの開閉、ページの追加などを行う.
 *
 */
public class CNMLPDFCreator
        implements CNMLBeginPDFDocumentOperation.BeginCallback, CNMLAddPDFPageOperation.PageCallback,
        CNMLEndPDFDocumentOperation.EndCallback {
    /** {@link Listener} クラスのインスタンス. */
    public Listener listener = null;
    /**
     * PDFのjni側のインスタンス.
     */
    public Object docHandle = null;
    /**
     * 開いているPDFファイルのページ数.
     */
    public int pageCount = 0;
    /**
     * 非同期処理の管理ArrayList.
     */
    public ArrayList<Future<?>> pendingTasks = new ArrayList<Future<?>>();
    /**
     * 最後に待ってた非同期処理の結果.
     */
    public int lastResult = 0;

    /**
     * mscanをロードする.<br>
     */
    static {
        // The native methods need the library loaded before their first call; the three operation
        // classes load the same library, and the runtime ignores repeated loads of one name.
        System.loadLibrary("mscan");
    }

    /**
     * 非同期処理中のタスクをキャンセルし、PDFファイルを閉じる.
     *
     * @param isSync trueの場合は同期完了を待つ
     * @return 成功した場合は0
     */
    public synchronized int cancelAndClose(boolean isSync) {
        // PDFDocument is not opened
        int errorCode = 0;

        // With no open handle, nothing is cancelled or submitted, and the same code that
        // endDocument uses for this case is returned.
        if (!this.isOpen()) {
            errorCode = 33960197;
            CNMLACmnLog.logMethod(this, "closeDocument", "this.isOpen() is false");
        }

        if (0 == errorCode) {
            // Every queued future that is not already cancelled gets cancel(true), which may
            // interrupt a running operation; operations that see isCanceled report the
            // cancellation through their callbacks.
            Iterator<Future<?>> iterator = pendingTasks.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    Future<?> task = iterator.next();
                    if (!task.isCancelled()) {
                        task.cancel(true);
                    }
                }
            }
            // The end operation is still submitted after the cancels, so the native end and close
            // step can run and the Listener gets onDocumentClosed; its code becomes this method's
            // return value.
            errorCode = endDocument(isSync);

            // The clear runs after endDocument, so it also drops the end task that endDocument has
            // just added.
            pendingTasks.clear();
        }
        return errorCode;
    }

    /**
     * PDFファイルを終了確定させる.<br>
     * docHandleの開放、ListenerのonDocumentClosed発行を含む.
     *
     * @param isSync trueの場合は同期完了を待つ
     * @return 成功した場合は0
     */
    public synchronized int endDocument(boolean isSync) {
        // PDFDocument is not opened
        int errorCode = 0;

        if (!this.isOpen()) {
            errorCode = 33960197;
            CNMLACmnLog.logMethod(this, "closeDocument", "this.isOpen() is false");
        }

        if (0 == errorCode) {
            // Reset before submission, so in synchronous mode the value read after get() is the
            // one written by the end operation or by a failed wait.
            this.lastResult = 0;
            // close Document
            CNMLEndPDFDocumentOperation endOperation =
                    new CNMLEndPDFDocumentOperation(docHandle);
            endOperation.callback = this;
            // The operation captures the current docHandle now, so the native end runs on this
            // handle even though the callback later sets the field to null.
            Future<?> task = OperationExecutor.execute(
                    "PDFCreatorOperation", endOperation);

            if (task != null) {
                pendingTasks.add(task);
                // In asynchronous mode, 0 only means the task was queued; the real result arrives
                // through onDocumentClosed and lastResult.
                errorCode = 0;

                // On a normal return from get(), the end callback has already written lastResult
                // and cleared docHandle. An interrupted or failed wait sets lastResult to the
                // failure code before it is returned.
                if (isSync) {
                    try {
                        task.get();
                    } catch (InterruptedException e) {
                        // 失敗として扱う.
                        this.lastResult = 33960198;
                    } catch (ExecutionException e) {
                        CNMLACmnLog.logException(e);
                        this.lastResult = 33960198;
                    }
                    errorCode = this.lastResult;
                }
            } else {
                // No future means nothing was queued, so docHandle stays set and isOpen still
                // returns true.
                errorCode = 33960198;
                this.lastResult = 33960198;
            }
        }
        return errorCode;
    }

    /**
     * このオブジェクトにより開かれているPDFファイルがあるかどうかを返す.
     *
     * @return trueの場合は開いている
     */
    public final boolean isOpen() {
        return this.docHandle != null;
    }

    /**
     * ネイティブ関数の戻り値をエラーコードに変換する.
     *
     * @param nativeResult ネイティブ関数の戻り値
     * @return 変換後のエラーコード
     */
    public static int convertResult(int nativeResult) {
        int errorCode;
        // Fixed mapping: 0 stays 0, and -1 and -2 each get their own code. Any other value, for
        // example 5 or -3, becomes 33960198, the same code endDocument uses for a failed wait.
        if (nativeResult == 0) {
            errorCode = 0;
        } else if (nativeResult == -1) {
            errorCode = 33956096;
        } else if (nativeResult == -2) {
            errorCode = 33960199;
        } else {
            errorCode = 33960198;
        }
        return errorCode;
    }

    /**
     * mscanライブラリの関数群.<br>
     */
    public native int nativeCnmlJPEGToPDFGetLastResult();

    public native Object nativeCnmlPDFOpen(String pdfPath);

    /**
     * CNMLPDFCreatorコマンドリスナインターフェース.<br>
     * CNMLPDFCreatorの各種イベントのコールバックを受け取るために実装して使う.
     * イベントは非同期処理から通知されるので、同期したい場合は
     * その呼び出し元で同期制御を行う必要がある.
     */
    public interface Listener {
        /**
         * PDFファイルのページ追加開始イベント.
         *
         * @param creator
         * @param pageNumber PDFファイルのページ数
         */
        void onPageStart(CNMLPDFCreator creator, int pageNumber,
                         int dummyErrorCode);

        /**
         * PDFファイル開始イベント.<br>
         * PDFファイルが開かれたとき通知される.
         *
         * @param creator
         * @param errorCode
         */
        void onDocumentOpened(CNMLPDFCreator creator, int errorCode);

        /**
         * PDFファイル終了イベント.
         *
         * @param creator
         * @param errorCode
         * @see #endDocument
         * @see #cancelAndClose
         */
        void onDocumentClosed(CNMLPDFCreator creator, int errorCode);

        /**
         * PDFファイルのページ追加完了イベント.
         *
         * @param creator
         * @param pageNumber PDFファイルのページ数
         * @param pageInfo 追加したページの情報
         */
        void onPageDone(
                CNMLPDFCreator creator, int pageNumber, int dummyErrorCode,
                PDFPageInfo pageInfo);
    }
}
