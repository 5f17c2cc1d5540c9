/*
 * Renders a PDF one page at a time through GenieRender on a background thread, writing each page's
 * data to a .dat file under outputDir and tracking per-page state and paths in a PageStore. The
 * status field drives the flow: start and resume spawn a thread that waits out any pending cancel,
 * opens the document if needed, then calls renderPages, which loops renderCurrentPage from
 * currentPage. The session passes itself as the render callback, so renderNotifyCallback saves
 * each page's data and updates the PageStore, while renderPages turns the result into listener
 * notifications and pauses, completes or resets. The static canceling flag is shared by every
 * session so a new run waits for a canceled one.
 */
package pdf.render;

import app.preview.PageStore;
import app.preview.PreviewSource;

import app.print.PrintRenderManager;

import settings.DpiOptions;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.genie.GenieDefine;
import jp.co.fenrovex.android.genie.GenieRender;
import jp.co.fenrovex.android.genie.NotifyCallback;
import jp.co.fenrovex.android.genie.PrintSize;
import jp.co.fenrovex.android.genie.RenderSettings;
import jp.co.fenrovex.android.genie.RenderTarget;
import jp.co.fenrovex.android.genie.ResourceInAssets;
import jp.co.fenrovex.android.genie.pdf.PDFDocument;
import jp.co.fenrovex.android.genie.pdf.PDFException;

/**
 * PDFドキュメントのレンダリングセッション.
 */
public final class PdfRenderSession implements PreviewSource, NotifyCallback
{
    /** 停止状態. */
    private static final int STATUS_STOPPED = 0;

    /** レンダリング中. */
    private static final int STATUS_RENDERING = 1;

    /** レンダリング完了. */
    private static final int STATUS_COMPLETED = 2;

    /** 一時停止中. */
    private static final int STATUS_PAUSED = 3;

    /** キャンセル済み. */
    private static final int STATUS_CANCELED = 4;

    /** レンダリング中として扱う状態. */
    private static final int STATUS_CANCELING = 5;

    /** ページ状態：未レンダリング. */
    private static final int QUEUE_TYPE_NONE = 0;

    /** ページ状態：保存済み. */
    private static final int GDI_DONE = 1;

    /** ページ状態：エラー. */
    private static final int GDI_ERROR = 2;

    /** ページ状態：待機. */
    private static final int QUEUE_TYPE_TOP = 3;

    /** レンダリングフォント設定. */
    public static final String[] FONT_PATHS = { "fonts/DroidSansFallbackFull.ttf",
            "fonts/MTLmr3m.ttf" };

    /** キャンセル処理中フラグ. */
    public static volatile boolean canceling = false;

    /** 排他制御用オブジェクト. */
    @NonNull
    public final Object lock = new Object();

    /** PDFファイル. */
    public final File pdfFile;

    /** パスワード. */
    public final String password;

    /** 解像度(Dot Per Inch). */
    public final int dpi;

    /** レンダリング出力先ディレクトリ. */
    public final String outputDir;

    /** ファイル名(接頭語). */
    public final String filePrefix;

    /** 出力幅. */
    public final int width;

    /** 出力高さ. */
    public final int height;

    /** ページデコード管理. */
    public volatile PageStore pageDecodeManager = null;

    /** 状態通知リスナ. */
    public PrintRenderManager listener = null;

    /** 現在のステータス. */
    public volatile int status = STATUS_STOPPED;

    /** PDFドキュメント総ページ数. */
    public int totalPages = -1;

    /** エラー発生有無. */
    public boolean failed = false;

    /** 現在レンダリング中のページ番号. */
    public int currentPage = 1;

    /**
     * レンダリングセッションクラスのコンストラクタ.
     * 
     * @param pdfFile
     *            PDFファイル
     * @param password
     *            パスワード
     * @param dpi
     *            解像度(Dot Per Inch)
     * @param outputDirPath
     *            出力先ディレクトリパス
     */
    public PdfRenderSession(File pdfFile, String password, int dpi,
            String outputDirPath)
    {
        // DPI値バリデーションチェック
        boolean ok = false;
        // Accepts dpi only if it appears in DpiOptions.SUPPORTED_DPI; any other value is replaced
        // by 300.
        for (int d : DpiOptions.SUPPORTED_DPI)
        {
            if (d == dpi)
            {
                ok = true;
                break;
            }
        }
        if (!ok)
        {
            // 規定外の値ならば、300dpiとする
            dpi = 300;
        }

        // レンダリング用の出力ディレクトリ
        String dirPath = null;
        if (outputDirPath != null)
        {
            // Output goes to a Rendering subdirectory, e.g. "/data/out" becomes
            // "/data/out/Rendering"; a null path leaves outputDir null and start refuses to run.
            dirPath = outputDirPath + File.separator + "Rendering";
        }

        this.pdfFile = pdfFile;
        this.password = password;
        this.dpi = dpi;
        this.outputDir = dirPath;
        // Page files are named prefix + page number + ".dat", e.g. GENIE<millis>_3.dat, so files
        // from sessions created at different milliseconds do not collide.
        this.filePrefix = "GENIE" + System.currentTimeMillis() + '_';
        // Zero size makes renderCurrentPage build its PrintSize from dpi instead of a paper size.
        this.width = 0;
        this.height = 0;
    }

    /**
     * レンダリングセッションクラスのコンストラクタ.
     * 
     * @param reqWidth
     *            出力幅
     * @param reqHeight
     *            出力高さ
     * @param pdfFile
     *            PDFファイル
     * @param password
     *            パスワード
     * @param dpi
     *            解像度(Dot Per Inch)
     * @param outputDirPath
     *            出力先ディレクトリパス
     */
    public PdfRenderSession(int reqWidth, int reqHeight, File pdfFile,
            String password, int dpi, String outputDirPath)
    {
        // DPI値バリデーションチェック
        boolean ok = false;
        // Same dpi fallback and directory derivation as the other constructor.
        for (int d : DpiOptions.SUPPORTED_DPI)
        {
            if (d == dpi)
            {
                ok = true;
                break;
            }
        }
        if (!ok)
        {
            // 規定外の値ならば、300dpiとする
            dpi = 300;
        }

        // レンダリング用の出力ディレクトリ
        String dirPath = null;
        if (outputDirPath != null)
        {
            dirPath = outputDirPath + File.separator + "Rendering";
        }

        // 出力サイズは「width < height」となるように調整する
        int width, height;
        // Orders the pair so width is the smaller value: 800x600 gives width 600, height 800;
        // equal values are kept as they are.
        if (reqWidth < reqHeight)
        {
            width = reqWidth;
            height = reqHeight;
        }
        else
        {
            width = reqHeight;
            height = reqWidth;
        }

        this.pdfFile = pdfFile;
        this.password = password;
        this.dpi = dpi;
        this.outputDir = dirPath;
        this.filePrefix = "GENIE" + System.currentTimeMillis() + '_';
        this.width = width;
        this.height = height;
    }

    @Override
    public final synchronized void setListener(PrintRenderManager p_listener)
    {
        // Synchronized on this, while other methods read listener without locking.
        listener = p_listener;
    }

    @Override
    public final void start()
    {
        // A session already rendering or canceling is not started again; the call is only logged.
        if (status == STATUS_RENDERING || status == STATUS_CANCELING)
        {
            CNMLACmnLog.outObjectError(this, "start", "二重起動 : mStatus = "
                    + status);
            return;
        }
        final String dirPath = this.outputDir;
        final File pdf = this.pdfFile;
        // Missing input file or output directory reports error 1 and leaves status unchanged.
        if (pdf == null || dirPath == null)
        {
            CNMLACmnLog.outObjectError(this, "start",
                    "内部状態不正 : mFile = " + pdf + ", mDirPath = " + dirPath);
            if (listener != null)
            {
                listener.notifyError(this, 1);
            }
            return;
        }

        // 前のレンダリング情報をクリアする
        reset();

        // 開始処理中とする
        status = STATUS_RENDERING;

        // The directory exists before the thread starts so renderNotifyCallback can create page
        // files in it.
        if (dirPath != null)
        {
            File dir = new File(dirPath);
            if (!dir.exists())
            {
                // 出力ディレクトリ作成
                dir.mkdirs();
            }
        }

        // 別スレッドで開始処理を行う
        new Thread(new Runnable() {
            // Runs on the background thread, after status has already been set to rendering on the
            // caller's thread.
            @Override
            public void run()
            {
                int result;

                // Genie停止処理中の場合はレンダリング完了を待機する
                waitForCancel();
                // A cancel or reset during waitForCancel changes status, so the run stops with
                // error 2 instead of rendering.
                if (status != STATUS_RENDERING)
                {
                    // Clears the shared flag so later waitForCancel calls by any session do not
                    // block.
                    canceling = false;
                    if (listener != null)
                    {
                        listener.notifyError(PdfRenderSession.this, 2);
                    }
                    CNMLACmnLog.outObjectInfo(0, PdfRenderSession.this,
                            "start", "cancel while waiting : mStatus = "
                                    + status);
                    return;
                }

                // 開始成功
                if (listener != null)
                {
                    // Result 0 is sent before the document is opened. Later problems arrive
                    // through createRenderingDocument or updateRenderingDocument.
                    listener.notifyError(PdfRenderSession.this, 0);
                }

                // ドキュメント取得
                if (totalPages == -1)
                {
                    // totalPages survives reset, so the document is opened for counting only on
                    // the first start; openDocument may set failed.
                    PDFDocument pdf = openDocument();
                    if (pdf != null)
                    {
                        updateDocumentPageCount(pdf);
                    }
                }

                // failed is set here only by openDocument on a general PDF error; the listener
                // gets result 4 and the session pauses.
                if (failed)
                {
                    // エラーで作成失敗
                    if (listener != null)
                    {
                        listener.updateRenderingDocument(PdfRenderSession.this,
                                currentPage, null, 4);
                    }
                    pause();
                    return;
                }

                // A count of 0, or -1 when opening or counting failed without setting failed,
                // reports result 3; renderPages then sees no pages and pauses.
                if (totalPages > 0)
                {
                    // 管理用オブジェクト作成
                    clearPages();
                    // clearPages first deletes files of any previous store, then a fresh PageStore
                    // sized to the page count replaces it.
                    pageDecodeManager = new PageStore(totalPages);
                    result = 0;
                }
                else
                {
                    // PDFが開けない
                    result = 3;
                }

                // ドキュメント解析結果通知
                if (listener != null)
                {
                    // Reports the page range 1..totalPages with result 0 or 3 before rendering
                    // begins.
                    listener.createRenderingDocument(PdfRenderSession.this, 1, totalPages,
                            result);
                }

                // レンダリング開始
                renderPages(PdfRenderSession.this);
            }
        }).start();

        CNMLACmnLog.outObjectInfo(0, this, "start", "start rendering");
    }

    @Override
    public final void pause()
    {
        // Pausing only works from the rendering state; renderNotifyCallback then returns false and
        // renderPages stops after the current page.
        if (status == STATUS_RENDERING)
        {
            status = STATUS_PAUSED;
        }
    }

    @Override
    public final boolean resume()
    {
        // Same double-start guard as start.
        if (status == STATUS_RENDERING || status == STATUS_CANCELING)
        {
            CNMLACmnLog.outObjectError(this, "resume", "二重起動 : mStatus = "
                    + status);
            return false;
        }

        boolean result = false;
        // Resuming needs a paused, non-failed session with at least one saved page; otherwise
        // false is returned and nothing runs.
        if (isAuthorized())
        {
            // 再開処理
            status = STATUS_RENDERING;
            // Unlike start, this thread neither reopens the document nor rebuilds the PageStore;
            // it continues from currentPage.
            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    // Genie停止処理中の場合はレンダリング完了を待機する
                    waitForCancel();
                    if (status != STATUS_RENDERING)
                    {
                        canceling = false;
                        if (listener != null)
                        {
                            listener.notifyError(
                                    PdfRenderSession.this, 2);
                        }
                        CNMLACmnLog.outObjectInfo(0, PdfRenderSession.this,
                                "resume", "cancel while waiting : mStatus = "
                                        + status);
                        return;
                    }

                    if (listener != null)
                    {
                        listener.notifyError(PdfRenderSession.this, 0);
                    }

                    // レンダリング再開
                    renderPages(PdfRenderSession.this);
                }
            }).start();

            result = true;
        }
        CNMLACmnLog.outObjectInfo(0, this, "resume", "resume result : "
                + result);
        return result;
    }

    /**
     * 各ページのレンダリング処理.
     * 
     * @param paraSession
     *            進捗通知リスナ
     */
    public static void renderPages(final PdfRenderSession paraSession)
    {
        // Reads page count and start page once; currentPage is 1 after reset, or the page where a
        // previous run stopped.
        final int totalPage = paraSession.totalPages;
        final int startPage = paraSession.currentPage;
        
        // No pages or no valid start page reports 4 if failed, else 1, then pauses.
        if (totalPage <= 0 || startPage <= 0)
        {
            CNMLACmnLog.outObjectError(paraSession, "startRendering", "内部状態不正 : mTotalPageCount = " + totalPage + ", mRenderingPageNumber = " + startPage);
            if (paraSession.listener != null)
            {
                paraSession.listener.updateRenderingDocument(paraSession, paraSession.currentPage,
                        null, paraSession.failed ? 4 : 1);
            }
            paraSession.pause();
            return;
        }
        
        // currentPage is updated before each render because renderNotifyCallback records results
        // against it, and a later resume restarts from it.
        for (int pageNumber = startPage; pageNumber <= totalPage; ++pageNumber)
        {
            paraSession.currentPage = pageNumber;
            int ret = paraSession.renderCurrentPage(paraSession);
            // The number sent to the listener comes from PageStore.resolvePage when a store
            // exists, otherwise it is the page number itself.
            int renderNumber = paraSession.pageDecodeManager != null ? paraSession.pageDecodeManager
                    .resolvePage(pageNumber) : pageNumber;
            // Read after rendering, so it includes errors flagged by renderNotifyCallback during
            // this page.
            boolean wasFailed = paraSession.failed;

            // レンダリング結果から通知内容を決定する
            int result = wasFailed ? 4 : 1;
            boolean skipNotify = false;
            String path = null;
            // Worked cases: ret 0, not failed and a stored path gives 0; ret 0 without a path
            // gives 1 (4 if failed); ret 134217728 marks the session failed and gives 4; ret
            // 268435456 gives 2 only if canceled, otherwise no notification.
            if (ret == 0)
            {
                if (!wasFailed)
                {
                    // Looks the path up by page number in the PageStore's path list, which
                    // renderNotifyCallback filled on a successful save.
                    path = paraSession.getPackagePath(pageNumber);
                    if (path != null)
                    {
                        result = 0;
                    }
                }
            }
            else if (ret == 134217728)
            {
                paraSession.failed = true;
                result = 4;
            }
            else if (ret == 268435456)
            {
                // キャンセル以外で中断された場合は通知しない
                if (paraSession.status != STATUS_CANCELED)
                {
                    skipNotify = true;
                }
                else
                {
                    result = 2;
                }
            }
            
            if (!skipNotify)
            {
                if (paraSession.listener != null)
                {
                    paraSession.listener.updateRenderingDocument(paraSession,
                            renderNumber, path, result);
                }
            }
            
            // Any non-zero result, including the unnotified case, ends the loop; pause only
            // applies if status is still rendering.
            if (result != 0)
            {
                if (paraSession.status == STATUS_RENDERING)
                {
                    paraSession.pause();
                }
                break;
            }
        }
        
        // A paused session keeps its pages and currentPage for resume.
        if (paraSession.status == STATUS_PAUSED)
        {
            return;
        }
        // A canceled run deletes its files, reset leaves status stopped, and the shared flag is
        // cleared so waiting starts can proceed.
        if (paraSession.status == STATUS_CANCELED)
        {
            paraSession.reset();
            canceling = false;
            return;
        }
        // Reached when every page returned 0, or the loop stopped while status was neither paused
        // nor canceled.
        paraSession.status = STATUS_COMPLETED;
        canceling = false;
    }

    /**
     * エラーとなったページを再レンダリング対象に戻す.
     */
    public final void retryFailedPages()
    {
        // Nothing to retry before a PageStore exists.
        if (pageDecodeManager == null)
        {
            return;
        }
        
        // Holds the session lock, and the store's own monitor while iterating its entries
        // directly.
        synchronized (lock)
        {
            // 保存済みファイルのある待機ページを保存済みに戻す
            PageStore pages = pageDecodeManager;
            synchronized (pages)
            {
                for (PageStore.PageEntry entry : pages.pages)
                {
                    // Pages in state 3 that still have a saved file go back to saved (state 1).
                    if (entry.state == QUEUE_TYPE_TOP && entry.path != null)
                    {
                        entry.state = GDI_DONE;
                    }
                }
            }
            
            // エラーのページを未レンダリングに設定する
            int totalPage = pageDecodeManager.pages.size();
            // Pages are numbered 1 to pages.size().
            for (int pageNumber = 1; pageNumber <= totalPage; ++pageNumber)
            {
                // Pages for which canProcess reports the error state are reset to state 0 with no
                // path, so a later pass can render them again.
                if (pageDecodeManager.canProcess(pageNumber, GDI_ERROR, true))
                {
                    pageDecodeManager.setPageState(pageNumber, QUEUE_TYPE_NONE, null, true);
                }
            }
        }
    }

    @Override
    public final void reset()
    {
        // Deletes saved page files and drops the store; totalPages is kept, so start does not
        // reopen the document.
        clearPages();
        currentPage = 1;
        status = STATUS_STOPPED;
        failed = false;
    }

    @Override
    public final void cancel()
    {
        // The shared flag is raised only when a render is in progress; renderPages clears it when
        // it sees the canceled status.
        if (status == STATUS_RENDERING)
        {
            // レンダリング中の場合はキャンセル処理を行う
            canceling = true;
        }
        // reset sets status to stopped, so cancelled must be assigned after it.
        reset();
        status = STATUS_CANCELED;
    }

    @Override
    public final boolean isAuthorized()
    {
        boolean result = false;
        // Example: paused, not failed, with 2 pages saved gives true; a failed session or one with
        // no saved pages gives false.
        if (status == STATUS_PAUSED && !failed)
        {
            if (pageDecodeManager != null
                    && pageDecodeManager.countByState(PdfRenderSession.GDI_DONE) > 0)
            {
                result = true;
            }
        }
        return result;
    }

    @Override
    public final boolean isRunning()
    {
        // Canceling counts as running, so start and resume refuse it too.
        return status == STATUS_RENDERING || status == STATUS_CANCELING;
    }

    @Override
    public final boolean isSuspended()
    {
        return status == STATUS_PAUSED;
    }

    @Override
    public final boolean isCompleted()
    {
        return status == STATUS_COMPLETED;
    }

    @Override
    public final int getPendingCount()
    {
        // Counts pages not in state 3; e.g. 10 pages with 2 discarded gives 8. No store gives 0.
        return pageDecodeManager != null ? pageDecodeManager.pages.size()
                - pageDecodeManager.countByState(QUEUE_TYPE_TOP) : 0;
    }

    @Override
    public final List<String> getPagePaths()
    {
        List<String> list = Collections.emptyList();
        // Without a store an empty immutable list is returned.
        return pageDecodeManager != null ? pageDecodeManager.getPaths(true) : list;
    }

    @Override
    public final void discardPage(final int pageNumber)
    {
        if (pageDecodeManager == null)
        {
            return;
        }
        
        // Marks the page as state 3 with no path; getPendingCount then excludes it and
        // retryFailedPages leaves it alone since it has no path.
        pageDecodeManager.setPageState(pageNumber, QUEUE_TYPE_TOP, null, false);
    }

    @Override
    public final boolean canConvertPage(final int pageNumber)
    {
        if (pageDecodeManager == null)
        {
            return false;
        }

        // Asks the store whether the page is in the saved state; false without a store.
        return pageDecodeManager.canProcess(pageNumber, GDI_DONE, false);
    }

    @Override
    public final boolean canDownloadPage(final int pageNumber)
    {
        if (pageDecodeManager == null)
        {
            return false;
        }
        
        // Asks the store whether the page is in the error state; false without a store.
        return pageDecodeManager.canProcess(pageNumber, GDI_ERROR, false);
    }

    @Override
    public final boolean hasDownloadedPages()
    {
        // True when any page is in the error state or the whole session failed, but only once a
        // store exists.
        return pageDecodeManager != null
                && (pageDecodeManager.countByState(GDI_ERROR) > 0 || failed);
    }

    /**
     * レンダリング（ファイル保存）用のコールバック
     * 
     * @see jp.co.fenrovex.android.genie.NotifyCallback#renderNotifyCallback(int,
     *      int, int, java.nio.ByteBuffer, java.lang.Object)
     */
    @Override
    public final Boolean renderNotifyCallback(int notify, int totalPage,
            int currentPageIndex, ByteBuffer renderedData, Object message)
    {
        CNMLACmnLog.outObjectInfo(0, this, "renderNotifyCallback",
                "notify = " + notify + ", totalPage = " + totalPage
                        + ", currentPage = " + currentPageIndex + ", renderedData = "
                        + renderedData + ", message = " + message);
        // Returning false here is how a pause or cancel is passed back to the renderer.
        if (status != STATUS_RENDERING && status != STATUS_CANCELING)
        {
            CNMLACmnLog.outObjectInfo(0, this, "renderNotifyCallback",
                    "■レンダリング中断 : mStatus = " + status);
            return false;
        }

        switch (notify)
        {
        // Both codes mark the session failed and record the current page as an error.
        case -536870912:
        case -268435456:
            // エラー発生時
            failed = true;
            if (pageDecodeManager != null)
            {
                pageDecodeManager.setPageState(currentPage, GDI_ERROR, null, true);
            }
            CNMLACmnLog.outObjectInfo(0, this, "renderNotifyCallback",
                    "■エラー発生 : pageNumber = " + currentPage);
            break;
        // Notification 48 carries the page data to be saved.
        case 48:
            String path = null;
            boolean save = false;
            // Builds e.g. outputDir/GENIE<millis>_3.dat and passes it through
            // CNMLFileUtil.createEmptyFilePath, whose result is the path used; a null result skips
            // saving.
            if (outputDir != null && filePrefix != null)
            {
                int pageNumber = currentPage;
                StringBuilder builder = new StringBuilder();
                builder.append(outputDir).append(File.separator)
                        .append(filePrefix).append(pageNumber).append(".dat");
                path = CNMLFileUtil.createEmptyFilePath(builder.toString());
            }
            if (renderedData != null && path != null)
            {
                // メモリからファイルに書き出す
                File file = new File(path);
                FileOutputStream fileOs = null;
                try
                {
                    fileOs = new FileOutputStream(file);
                    // Writes the buffer from its current position to its limit in a single channel
                    // write.
                    fileOs.getChannel().write(renderedData);
                    save = true;
                }
                catch (IOException e)
                {
                    CNMLACmnLog.out(e);
                }
                finally
                {
                    if (fileOs != null)
                    {
                        try
                        {
                            fileOs.close();
                        }
                        catch (IOException e)
                        {
                            CNMLACmnLog.out(e);
                        }
                    }
                }
                // A failed write removes the partly written file so no stale page file remains.
                if (!save)
                {
                    // ファイル作成失敗の場合、ファイルを削除
                    if (file.exists() && file.isFile())
                    {
                        file.delete();
                    }
                }
            }

            // ページ情報更新
            if (save)
            {
                // ファイルの場合
                if (pageDecodeManager != null)
                {
                    // Records the saved file against currentPage, which renderPages set before
                    // this page was rendered.
                    pageDecodeManager.setPageState(currentPage, GDI_DONE, path, true);
                    CNMLACmnLog.outObjectInfo(0, this, "renderNotifyCallback",
                            "■イメージ保存成功 : pageNumber = " + currentPage
                                    + ", path = " + path);
                }
                else
                {
                    // 管理情報がない場合は保存したイメージを削除
                    new File(path).delete();
                    CNMLACmnLog.outObjectInfo(0, this, "renderNotifyCallback",
                            "■パス保存失敗 : pageNumber = " + currentPage
                                    + ", path = " + path);
                }
            }
            else
            {
                // A failed save marks the page as an error but, unlike the error notifications,
                // does not set failed.
                if (pageDecodeManager != null)
                {
                    // 生成失敗
                    pageDecodeManager.setPageState(currentPage, GDI_ERROR, null, true);
                    CNMLACmnLog.outObjectInfo(0, this, "renderNotifyCallback",
                            "■イメージ保存失敗 : pageNumber = " + currentPage + ", path = "
                                    + path);
                }
            }
            break;
        default:
            break;
        }
        // Status is checked again because a pause or cancel may have arrived while the file was
        // being written.
        if (status != STATUS_RENDERING && status != STATUS_CANCELING)
        {
            CNMLACmnLog.outObjectInfo(0, this, "renderNotifyCallback",
                    "■レンダリング中断 : mStatus = " + status);
            return false;
        }
        return true;
    }

    /**
     * Genieキャンセル完了待機処理.
     */
    public static void waitForCancel()
    {
        CNMLACmnLog.outStaticMethod(3, PdfRenderSession.class.getName(),
                "waitForCancel", "isCanceling = " + canceling);
        long startTime = System.currentTimeMillis();
        boolean isWait = false;
        // Polls every 100 ms until the shared flag clears or 30 seconds pass; after the timeout
        // the caller proceeds even if canceling is still set.
        while (canceling && (System.currentTimeMillis() - startTime) < 30000L)
        {
            if (!isWait)
            {
                isWait = true;
                CNMLACmnLog.outStaticMethod(3, PdfRenderSession.class.getName(),
                        "waitForCancel", "Genieキャンセル完了待機中...");
            }

            try
            {
                // An interrupt is ignored and polling continues until the flag or the time limit
                // ends the loop.
                Thread.sleep(100L);
            }
            catch (InterruptedException e)
            {
                // nop
            }
        }
        if (isWait)
        {
            // Total time is logged only if the wait loop ran at least once.
            long totalWaitTime = System.currentTimeMillis() - startTime;
            CNMLACmnLog.outStaticMethod(3, PdfRenderSession.class.getName(),
                    "waitForCancel", "Genieキャンセル完了待機時間：" + totalWaitTime + "ミリ秒");
        }
    }

    /**
     * レンダリングされたページ情報を破棄する.
     */
    public final void clearPages()
    {
        // Deletes each stored page file that still exists, then drops the store so getters return
        // empty results.
        if (pageDecodeManager != null)
        {
            // 保存されたイメージを削除
            for (String path : (ArrayList<String>) pageDecodeManager.getPaths(false))
            {
                if (path != null)
                {
                    File file = new File(path);
                    if (file.exists() && file.isFile())
                    {
                        file.delete();
                    }
                }
            }
            pageDecodeManager = null;
        }
    }

    /**
     * PDFレンダリング処理.
     * 
     * @param notifyCbk
     *            進捗通知リスナ
     * @return 処理結果
     */
    public final int renderCurrentPage(NotifyCallback notifyCbk)
    {
        // Renders only the single page held in currentPage; renderPages drives the page loop.
        final int targetPageNumber = this.currentPage;
        final int reso = this.dpi;

        CNMLACmnLog.outObjectInfo(0, this, "renderCurrentPage",
                "■レンダリング開始 : page = " + targetPageNumber + ", resolution = "
                        + "[dpi]" + reso);
        // This value is returned unchanged when no context or document is available, and
        // renderPages treats it as a failure.
        int ret = 134217728;

        Context context = CNMLManager.getContext();
        PDFDocument pdf = openDocument();
        // openDocument is called for every page, reopening the file each time.
        if (context == null || pdf == null)
        {
            return ret;
        }

        try
        {
            // PDFFileからのレンダリング時に利用するRenderTargetを生成する
            RenderTarget renderTarget = RenderTarget.createPDFTarget(pdf);

            // 印刷用紙サイズを指定するPrintSizeを生成する
            PrintSize printSize;
            // Size comes from the second constructor; the first one leaves both at 0, which
            // selects the dpi-based PrintSize.
            if (width > 0 && height > 0)
            {
                // 指定用紙サイズ
                printSize = new PrintSize(width, height, GenieDefine.OutputOrientation.ORIENTATION_SAME_AS_INPUT, true);
            } else
            {
                // 指定解像度
                printSize = new PrintSize(reso);
            }

            // RenderSettingsを生成する
            RenderSettings settings = new RenderSettings(printSize,
                    Integer.toString(targetPageNumber));
            
            // フォント設定
            ResourceInAssets assets = new ResourceInAssets(
                    context.getAssets(), FONT_PATHS,
                    "icc/CNZSRGBC.icc", "icc/CNZJPNA1.icc");

            // レンダリング
            GenieRender render = new GenieRender(context, notifyCbk, renderTarget, settings, assets);
            // notifyCbk is the callback handed to GenieRender; renderPages passes the session
            // itself, so page data reaches renderNotifyCallback.
            ret = render.startRender();
            CNMLACmnLog.outObjectInfo(0, this,
                    "renderCurrentPage", "■レンダリング完了 : page = "
                            + targetPageNumber + ", result = 0x"
                            + Integer.toHexString(ret));
            // Detailed error codes are logged for any result other than 0 and 268435456.
            if (ret != 0 && ret != 268435456)
            {
                int[] errorCodes = render.getErrorCodes();
                if (errorCodes != null)
                {
                    for (int error : errorCodes)
                    {
                        CNMLACmnLog.outObjectError(this, "renderCurrentPage",
                                "pageNumber = " + targetPageNumber
                                        + ", error = 0x"
                                        + Integer.toHexString(error));
                    }
                }
            }
        }
        catch (Throwable t)
        {
            // Any Throwable is logged and ret keeps its last value, 134217728 if startRender was
            // not reached.
            CNMLACmnLog.out(t);
        }
        return ret;
    }

    /**
     * PDFDocumentを開く.
     * 
     * @return PDFDocument
     */
    public final PDFDocument openDocument()
    {
        // Returns null when the file is missing, not a regular file, or fails to open.
        PDFDocument pdf = null;
        File file = this.pdfFile;
        String password = this.password;
        try
        {
            if (file != null && file.exists() && file.isFile())
            {
                if (password == null)
                {
                    // パスワードなしでPDFFileを開く
                    pdf = new PDFDocument(file);
                } else
                {
                    // パスワードを指定してPDFFileを開く
                    pdf = new PDFDocument(file, password);
                }
            }
        }
        catch (PDFException e)
        {
            PDFException.ErrorCode errorCode = e.getErrorCode();
            // Only the general error sets failed; other errors just yield null, which start
            // reports as result 3 because totalPages stays -1.
            if (errorCode == PDFException.ErrorCode.CNPL_ERROR_GENERAL)
            {
                failed = true;
            }
            CNMLACmnLog.outObjectError(this, "createPDFDocument",
                    "errorCode = " + errorCode + ", Message = " + e.getMessage());
            CNMLACmnLog.out(e);
        }
        catch (Throwable t)
        {
            CNMLACmnLog.out(t);
        }
        return pdf;
    }

    /**
     * PDFドキュメント総ページ数取得.
     * 
     * @param pdf
     *            PDFドキュメント
     */
    private void updateDocumentPageCount(PDFDocument pdf)
    {
        try
        {
            // If counting throws, totalPages keeps its previous value, -1 on a first start.
            totalPages = pdf.getNumPages();
            CNMLACmnLog.outObjectInfo(0, this,
                    "updateDocumentPageCount", "■ドキュメント解析完了 : totalPage = "
                            + totalPages);
        }
        catch (Throwable t)
        {
            CNMLACmnLog.out(t);
        }
    }

    /**
     * 指定ページの保存ファイルパスを取得する.
     * 
     * @param renderNumber
     *            レンダリング番号
     * @return ファイルパス
     */
    private String getPackagePath(final int renderNumber)
    {
        String path = null;
        if (pageDecodeManager != null)
        {
            List<String> paths = pageDecodeManager.getPaths(false);
            // Page numbers are 1-based: page 3 reads index 2; out-of-range numbers or no store
            // give null.
            if (renderNumber > 0 && renderNumber <= paths.size())
            {
                path = paths.get(renderNumber - 1);
            }
        }
        return path;
    }
}
