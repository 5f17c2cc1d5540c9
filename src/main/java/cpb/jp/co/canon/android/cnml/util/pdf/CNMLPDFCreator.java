/*
 * Converts JPEG files into a PDF through a native handle by queuing begin, add-page and end
 * operations under the single "PDFCreatorOperation" name of CNMLOperationManager. Callers must
 * call openDocument, then addPage once per image, then closeDocument, or cancel to abort queued
 * work and close. Each public method validates its input and enqueues an operation. When isSync is
 * true, it blocks on the operation's Future and returns mPdfOperationResult, which that
 * operation's callback on this object has set. The callbacks forward progress to the receiver,
 * which must be a ScanPdfReceiver, and the end callback clears the native handle so the creator
 * can be opened again.
 */
package cpb.jp.co.canon.android.cnml.util.pdf;

import model.JobParams;
import model.TextInfo;
import scan.ScanPdfReceiver;

import cpb.jp.co.canon.android.cnml.util.pdf.operation.CNMLAddPDFPageOperation;
import cpb.jp.co.canon.android.cnml.util.pdf.operation.CNMLBeginPDFDocumentOperation;
import cpb.jp.co.canon.android.cnml.util.pdf.operation.CNMLEndPDFDocumentOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * JPEG ファイルを PDF に変換するクラス
 *
 * JPEGファイルを1ファイル1ページのシンプルな PDF に変換する。
 */
public class CNMLPDFCreator
        implements CNMLBeginPDFDocumentOperation.BeginPDFDocumentReceiver,
        CNMLAddPDFPageOperation.PageOperationReceiver,
        CNMLEndPDFDocumentOperation.EndPDFDocumentReceiver{

    /**
     * Result codes reported by the native converter; convertResultFromJpeg2PdfResult maps them to
     * the codes that the public methods return.
     */
    public static final int JPEG2PDF_CNMS_NO_ERR							   = 0;	// エラーなし
    public static final int JPEG2PDF_CNMS_NO_ERR_2							   = 1;	// エラーなし
    public static final int JPEG2PDF_CNMS_ERR							   = (-128);	// 変換にてエラーが発生した場合

    public static final int JPEG2PDF_CNMS_MEMORYFULL_ERROR = -1; //メモリ溢れ
    public static final int JPEG2PDF_CNMS_NOSPACE_ERR = -2;  //保存容量不足

    /**
     * Maps a native result to the returned code: 0 stays 0, -1 becomes 33956096, -2 becomes
     * 33960199, and -128 or any unlisted value, for example 7, becomes 33960198.
     */
    public static int convertResultFromJpeg2PdfResult(int jpeg2pdfResult) {

        int err = 0;
        switch (jpeg2pdfResult) {

            case JPEG2PDF_CNMS_MEMORYFULL_ERROR:
                err = 33956096;
                break;

            case JPEG2PDF_CNMS_NOSPACE_ERR:
                err = 33960199;
                break;

            case JPEG2PDF_CNMS_NO_ERR:
                err = 0;
                break;

            case JPEG2PDF_CNMS_ERR:
            default:
                err = 33960198;
                break;
        }

        return err;
    }

    static {
        // The native methods declared in this class resolve in the "mscan" library, so it is
        // loaded once when the class is initialised.
        System.loadLibrary("mscan");
    }
    /**
     * 変換状況を取得するレシーバーのインターフェース
     */
    public interface PdfCreatorReceiver {
    }

    /**
     * Stays null until setReceiver is called; while it is null, each callback skips notification,
     * and otherwise it casts the receiver to ScanPdfReceiver.
     */
    private PdfCreatorReceiver mReceiver = null;

    /**
     * Written by every callback and reset to 0 before each enqueue; synchronous calls return its
     * value after the Future completes.
     */
    private int 			mPdfOperationResult = 0;

    /**
     * Native PDF handle, where non-null means open. openDocument sets it, and only the
     * end-document callback clears it; closeDocument itself does not.
     */
    private Object			mNativeObject = null;

    /**
     * Counts pages started since the last open; it is used only in log messages.
     */
    private int				mPageNumber = 0;

    /**
     * Futures of all operations queued since the last open or cancel, kept so that cancel can
     * abort them.
     */
    private ArrayList<Future<?>> mFutureList = new ArrayList<>();

    /**
     * 変換状況を取得するレシーバーを設定する<br>
     * @param receiver レシーバー
     */
    public void setReceiver(PdfCreatorReceiver receiver) {
        mReceiver = receiver;
        return;
    }

    /**
     * PDFファイルを開き、ドキュメントプロパティの設定を行う<br>
     * @param documentSetting ドキュメント(PDFファイル)情報
     * @param isSync 同期の場合(処理が終わるまで待ち合わせる)：true、非同期の場合:false
     * @return 処理結果 JPEG2PDF_CNMS_NO_ERR：正常終了
     * それ以外は異常
     */
    public synchronized int openDocument(TextInfo documentSetting, boolean isSync) {

        // Starts as the invalid-argument code, so a null documentSetting returns 33952000 without
        // touching any state.
        int result = 33952000;

        if (documentSetting == null) {
            CNMLACmnLog.outObjectError(this, "openDocument", "documentSetting == null errorCode:" + result);

        } else {
            result = 0;
            // A second open while a handle exists returns 33960196, and that code is exempt from
            // the cleanup close at the end, so the existing document stays open.
            if (isOpen()) {
                // すでにパラメータ設定済みの場合
                result = 33960196;
                CNMLACmnLog.outObjectError(this, "openDocument", "this.isOpen() == true errorCode:" + result);
            }

            if (result == 0) {

                if (documentSetting.name == null) {
                    result = 33952000;
                } else {

                    // documentSetting.name is the output PDF path. Its parent directory is created
                    // and must then exist and be a directory (else 33960192) and be writable and
                    // executable (else 33960193).
                    File infile = new File(documentSetting.name);

                    File dir = infile.getAbsoluteFile().getParentFile();
                    // 出力ファイルの親階層までのディレクトリを作成
                    try {
                        // A false return from mkdirs is not checked; the directory checks that
                        // follow catch that case.
                        dir.mkdirs();
                    } catch (SecurityException se) {
                        CNMLACmnLog.out(se);
                    }

                    boolean isDir = dir.isDirectory();
                    boolean isExists = dir.exists();
                    boolean isWritable = dir.canWrite();
                    boolean isExecute = dir.canExecute();

                    if (!isDir || !isExists) {
                        // ターゲットフォルダがディレクトリではないか、存在しない場合
                        result = 33960192;

                    } else if (!isWritable || !isExecute) {
                        // ターゲットフォルダが書き込み権限がない、またはアクセス権限がない場合
                        result = 33960193;
                    }
                }
                if (result == 0) {

                    // label and value are only required to be non-null here.
                    if (documentSetting.label == null) {
                        result = 33952000;
                    } else if (documentSetting.value == null) {
                        result = 33952000;
                    }
                }
            }

            if (result == 0) {

                mNativeObject = nativeCnmlPDFOpen(documentSetting.name);
                // The native open reports its status through a separate last-result call,
                // converted here; any nonzero result skips the queueing below.
                int errorCode = nativeCnmlJPEGToPDFGetLastResult();
                CNMLACmnLog.outObjectError(this, "openDocument", "nativeCnmlPDFOpen error errorCode:" + errorCode);
                result = convertResultFromJpeg2PdfResult(errorCode);
            }

            if (result == 0) {
                mPageNumber = 0;
                mFutureList.clear();

                // オペレーション処理開始
                mPdfOperationResult = 0;
                // PDF作成開始
                CNMLOperationManager.setMaxConcurrentCount("PDFCreatorOperation", 1);
                // The concurrent count for the shared queue name is set to 1 before the begin
                // operation is enqueued; the add-page and end operations use the same name.
                CNMLBeginPDFDocumentOperation operation = new CNMLBeginPDFDocumentOperation(mNativeObject, documentSetting);
                operation.setReceiver(this);

                Future<?> future = CNMLOperationManager.addOperation("PDFCreatorOperation", operation);
                if (future != null) {
                    mFutureList.add(future);
                    // Asynchronous calls return 0 here; the begin callback later stores the real
                    // result and reports it to the receiver.
                    if (isSync) {
                        // 同期実行(変換終了まで待ち合わせる)
                        try {
                            // ExecutionException is only logged, so the result is whatever the
                            // callback stored, or 0 if it never ran; an interrupt sets the
                            // thread's flag again and yields 33960198.
                            future.get();
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            mPdfOperationResult = 33960198;
                        } catch (ExecutionException ee) {
                            CNMLACmnLog.out(ee);
                        }

                        result = mPdfOperationResult;
                    }

                } else {
                    // オペレーションの登録に失敗した場合
                    mPdfOperationResult = 33960198;
                    result = mPdfOperationResult;
                }
            }
        }

        // On any failure except "already open", a handle obtained by this call is closed again
        // through closeDocument, using the same isSync mode.
        if (result != 0 && result != 33960196) {
            // PDF作成開始に失敗した場合、ドキュメントオープン済みの場合、
            // PDFファイルをクローズする
            if (isOpen()) {
                // PDFドキュメント終了 closeが開始された場合
                closeDocument(isSync);
            }
        }

        return result;
    }

    /**
     * JPEGファイルをPDFにして保存する<br>
     * @param pageSetting JPEGファイル情報
     * @param isSync 同期の場合(処理が終わるまで待ち合わせる)：true、非同期の場合:false
     * @return 0：正常終了
     * それ以外は異常
     */
    public synchronized int addPage(JobParams pageSetting, boolean isSync) {

        // Same convention as openDocument: a null pageSetting returns 33952000, and calling
        // without an open document returns 33960197.
        int result = 33952000;

        if (pageSetting == null) {
            CNMLACmnLog.outObjectError(this, "addPage", "pageSetting == null");
        } else {
            result = 0;
            if (!isOpen()) {
                // パラメータが設定されていない場合
                result = 33960197;
                CNMLACmnLog.outObjectError(this, "addPage", "this.isOpen() is false");
            }

            if (result == 0) {

                if (pageSetting.title == null) {
                    result = 33952000;
                } else {
                    // pageSetting.title is the JPEG path: a directory or a missing file gives
                    // 33960194, and an unreadable file gives 33960200.
                    File infile = new File(pageSetting.title);
                    boolean isDir = infile.isDirectory();
                    boolean isExists = infile.exists();
                    boolean isReadable = infile.canRead();

                    if (isDir || !isExists) {
                        result = 33960194;

                    } else if (!isReadable) {
                        // ファイルに読み込み権限がない場合
                        result = 33960200;
                    }
                }
                // kind must be 0 to 3, width must be positive and height must be 0 or 1; any other
                // value gives 33952000.
                if (result == 0) {if (pageSetting.kind != 0
                        && pageSetting.kind != 1
                        && pageSetting.kind != 2
                        && pageSetting.kind != 3) {
                    result = 33952000;}
                }
                if (result == 0) {
                    if (pageSetting.width <= 0) {
                        result = 33952000;
                    }
                }
                if (result == 0) {
                    if (pageSetting.height != 0
                            && pageSetting.height != 1) {
                        result = 33952000;
                    }
                }
                if (result == 0) {
                    // ratioX and ratioY must be both positive or both non-positive: ratioX 2 with
                    // ratioY 0 is rejected, while both at 0 passes.
                    if ((pageSetting.ratioX <= 0 || pageSetting.ratioY <= 0)
                            && (pageSetting.ratioX > 0 || pageSetting.ratioY > 0)) {
                        // 片方のみが正の値の場合
                        result = 33952000;
                    }
                }
            }

            // mPdfOperationResult is reset first, so in synchronous mode the value returned comes
            // from this page's callbacks or the error paths below.
            if (result == 0) {
                // オペレーション処理開始
                mPdfOperationResult = 0;
                // PDFページ作成開始
                CNMLAddPDFPageOperation operation = new CNMLAddPDFPageOperation(mNativeObject, pageSetting);

                operation.setReceiver(this);

                Future<?> future = CNMLOperationManager.addOperation("PDFCreatorOperation", operation);
                if (future != null) {
                    mFutureList.add(future);
                    if (isSync) {
                        // 同期実行(変換終了まで待ち合わせる)
                        try {
                            future.get();
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            mPdfOperationResult = 33960198;
                        } catch (ExecutionException ee) {
                            CNMLACmnLog.out(ee);
                        }

                        // The start and finish callbacks both write the result, so the value
                        // returned is the later of the two that ran.
                        result = mPdfOperationResult;
                    }
                } else {
                    // オペレーションの登録に失敗した場合
                    mPdfOperationResult = 33960198;
                    result = mPdfOperationResult;
                }
            }
        }

        return result;
    }

    /**
     * PDFファイルを閉じる<br>
     * @param isSync 同期の場合(処理が終わるまで待ち合わせる)：true、非同期の場合:false
     * @return 処理結果 JPEG2PDF_CNMS_NO_ERR：正常終了
     * それ以外は異常
     */
    public synchronized int closeDocument(boolean isSync) {
        int result = 0;
        // Closing requires a handle. After an asynchronous close, the handle stays set until the
        // end callback runs, so a repeated close before then queues a second end operation.
        if (!isOpen()) {
            // パラメータが設定されていない場合
            result = 33960197;
            CNMLACmnLog.outObjectError(this, "closeDocument", "this.isOpen() is false");
        }

        if (result == 0) {
            // オペレーション処理開始
            mPdfOperationResult = 0;
            // PDFドキュメント終了
            CNMLEndPDFDocumentOperation operation = new CNMLEndPDFDocumentOperation(mNativeObject);
            operation.setReceiver(this);

            Future<?> future = CNMLOperationManager.addOperation("PDFCreatorOperation", operation);
            if (future != null) {
                mFutureList.add(future);
                if (isSync) {
                    // 同期実行(変換終了まで待ち合わせる)
                    try {
                        future.get();
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        mPdfOperationResult = 33960198;
                    } catch (ExecutionException ee) {
                        CNMLACmnLog.out(ee);
                    }

                    // The end callback has already cleared mNativeObject by the time a synchronous
                    // close returns, unless the operation never ran.
                    result = mPdfOperationResult;
                }

            } else {
                // オペレーションの登録に失敗した場合
                mPdfOperationResult = 33960198;
                result = mPdfOperationResult;
            }
        }

        return result;
    }

    /**
     * 登録済みのオペレーションをキャンセルし、PDFファイルを閉じる<br>
     * @return 処理結果 JPEG2PDF_CNMS_NO_ERR：正常終了
     * それ以外は異常
     */
    public synchronized int cancel(boolean isSync) {
        int result = 0;
        // The log tag reads closeDocument, but this is cancel's own check: without a handle,
        // cancel returns 33960197.
        if (!isOpen()) {
            // パラメータが設定されていない場合
            result = 33960197;
            CNMLACmnLog.outObjectError(this, "closeDocument", "this.isOpen() is false");
        }

        if (result == 0) {
            // オペレーションキャンセル
            Iterator<Future<?>> it = mFutureList.iterator();
            if (it != null) {
                while (it.hasNext()) {
                    Future<?> future = it.next();
                    // cancel(true) interrupts operations that are running; Futures that have
                    // already completed are unaffected.
                    if (!future.isCancelled()) {
                        // 登録済みのオペレーションをキャンセルする
                        future.cancel(true);
                    }
                }
            }

            // PDFドキュメント終了
            result = closeDocument(isSync);
            // The list is cleared after closeDocument has added the end operation's Future to it,
            // so that Future is dropped as well.
            mFutureList.clear();
        }

        return result;
    }

    /**
     * Open state is derived only from whether mNativeObject is non-null.
     */
    private boolean isOpen() {

        boolean result = false;

        if (mNativeObject != null) {
            result = true;
        }

        return result;
    }

    @Override
    public void beginPDFDocumentOperationFinishNotify(
            CNMLBeginPDFDocumentOperation operation, int result,
            TextInfo documentSetting) {

        mPdfOperationResult = result;

        if (mReceiver != null) {
            // Because of this cast, a receiver of any other PdfCreatorReceiver type throws
            // ClassCastException here.
            ScanPdfReceiver receiver = (ScanPdfReceiver) mReceiver;
            CNMLACmnLog.outObjectInfo(2, receiver, "pdfCreatorCreateStartNotify",
                    "PDF Create Start. result = " + result);
            // A failed begin cancels the receiver's task, and the receiver's status is then set
            // from the converted result in either case.
            if (result != 0) {
                // 開始に失敗した場合は処理をキャンセルする
                receiver.task.cancel(true);
            }
            receiver.status = ScanPdfReceiver.convertStatus(result);
        }
        return;
    }

    @Override
    public void addPDFPageOperationStartNotify(
            CNMLAddPDFPageOperation operation, int result,
            JobParams pageSetting) {

        mPdfOperationResult = result;
        // Incremented when a page operation starts, whether or not it succeeded, so the count
        // includes failed pages.
        mPageNumber++;

        if (mReceiver != null) {
            ScanPdfReceiver receiver = (ScanPdfReceiver) mReceiver;
            CNMLACmnLog.outObjectInfo(2, receiver, "pdfCreatorPageStartNotify",
                    "PDF Page Start. result = " + result + " pageNumber =" + mPageNumber);
            if (result != 0) {
                // 開始に失敗した場合は処理をキャンセルする
                receiver.task.cancel(true);
            }
            receiver.status = ScanPdfReceiver.convertStatus(result);
        }

        return;
    }

    @Override
    public void addPDFPageOperationFinishNotify(
            CNMLAddPDFPageOperation operation, int result,
            JobParams pageSetting) {

        mPdfOperationResult = result;

        if (mReceiver != null) {
            ScanPdfReceiver receiver = (ScanPdfReceiver) mReceiver;
            CNMLACmnLog.outObjectInfo(2, receiver, "pdfCreatorPageFinishNotify",
                    "PDF Page Finish. result = " + result + " pageNumber = " + mPageNumber
                    + " pageSetting = " + pageSetting);
            // Each finished page is handed to the receiver together with its result and settings,
            // with no check on the result here.
            receiver.onPageFinished(result, pageSetting);
        }

        return;
    }

    @Override
    public void endPDFDocumentOperationFinishNotify(
            CNMLEndPDFDocumentOperation operation, int result) {

        mPdfOperationResult = result;
        // Clearing the handle here is what marks the creator closed and lets openDocument succeed
        // again; the page count resets along with it.
        mNativeObject = null;
        mPageNumber = 0;

        if (mReceiver != null) {
            ScanPdfReceiver receiver = (ScanPdfReceiver) mReceiver;
            CNMLACmnLog.outObjectInfo(2, receiver, "pdfCreatorCreateFinishNotify",
                    "PDF Create Finish. result = " + result);
            // The receiver is told the whole document has finished, with the end operation's
            // result.
            receiver.finish(result, true);
        }
        return;
    }

    /**
     * Returns the native PDF handle stored in mNativeObject; its status is read right afterwards
     * through nativeCnmlJPEGToPDFGetLastResult.
     */
    public native Object nativeCnmlPDFOpen(String filePath);
    public native int nativeCnmlJPEGToPDFGetLastResult();
}
