/*
 * Keeps one shared render job (previewSource), its timeout timer and the listener fragment, and
 * turns job callbacks into events posted on the listener's main handler. updateRenderingDocument,
 * createRenderingDocument and notifyError each act only when the callback's target is the current
 * previewSource. createRenderingDocument builds a PrintJobQueue of dummy paths sized by the
 * reported page count, and updateRenderingDocument then swaps in the rendered paths page by page.
 * A failure in either one calls cancelPendingPages, which pauses the job and marks its pending
 * pages, while release cancels the job outright and clears the document store and the image
 * caches.
 */
package app.print;

import android.os.Bundle;

import app.analytics.AnalyticsLogger;
import app.valmevex.CloudRenderer;
import app.concurrent.ReaderHelper;
import app.preview.PreviewSource;
import app.source.SourceKindResolver;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseProgressFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.DelayedResultRunnable;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.PrintErrorEvent;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.PrintStatusEvent;
import pdf.render.PdfRenderSession;
import print.job.PrintImageInfo;
import print.job.PrintJobQueue;
import print.service.CloudAccessHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.image.CNMLImageCacheManager;
import jp.co.fenrovex.android.cnml.print.image.CNMLPrintImageCacheManager;

/**
 * Tracks the current render job, its timeout timer and the listener for render events.
 */
public final class PrintRenderManager {
    /**
     * Shared instance, created on the first getInstance call; updateRenderingDocument also stops
     * the timer through it.
     */
    public static PrintRenderManager instance = null;

    public static PrintRenderManager getInstance() {
        if (instance == null) {
            instance = new PrintRenderManager();
        }
        return instance;
    }

    /** Job */
    public PreviewSource previewSource = null;
    /** Timer */
    public PrintTimeoutTimer timer = null;
    /** Listener */
    public BaseProgressFragment listener = null;

    /**
     * Returns the first print document, or null if there is none.
     */
    public static PrintJobQueue getCurrentDocument() {
        // The store's documents list is cast to a raw ArrayList; a null or empty list gives null,
        // and otherwise only element 0 is used as the current document.
        ArrayList documents = (ArrayList) CloudAccessHelper.getDocumentStore().documents;
        return documents != null && documents.size() > 0 ? (PrintJobQueue) documents.get(0) : null;
    }

    /**
     * Resolve error code vs source.
     *
     * @param sourceKind source kind.
     * @param result Error code.
     * @return true if the result counts as success for the source kind.
     */
    public static boolean isSupportedResult(int sourceKind, int result) {
        // Per source kind, selects the result codes that count as success: kind 1 accepts 0, 350
        // and 450, kind 2 accepts 0 and 2, and any other kind accepts only 0. For example, kind 2
        // with result 2 gives true, while kind 1 with result 2 gives false.
        switch (sourceKind) {
            case 1:
                return result == 0 || result == 350 || result == 450;
            case 2:
                return result == 0 || result == 2;
            default:
                return result == 0;
        }
    }

    /**
     * 印刷データの削除
     */
    public void release() {
        // The timer is stopped first, which sets its cancelled flag, so its task skips its work on
        // a job that is being torn down.
        stopTimer();
        if (previewSource != null) {
            // The job's listener is cleared before the job is cancelled, both under the job's
            // monitor, the same lock the other methods take on previewSource.
            synchronized (previewSource) {
                previewSource.setListener(null);
                previewSource.cancel();
            }
            // Clearing the field makes later callbacks from the old job fail the previewSource ==
            // target check.
            previewSource = null;
        }
        // The document store is cleared, memory and print entries are evicted from the print image
        // cache, and then the VM is asked to run garbage collection.
        CloudAccessHelper.getDocumentStore().clear();
        CNMLImageCacheManager cacheManager = CNMLPrintImageCacheManager.getInstance();
        cacheManager.evictMemory(true);
        cacheManager.evictPrint(true);
        System.gc();
    }

    /**
     * 印刷動作中か否かを返します
     *
     * @return true:印刷動作中
     */
    public boolean isPrinting() {
        if (previewSource != null) {
            synchronized (previewSource) {
                // Counts as printing when page 1 can be downloaded but the job does not yet report
                // downloaded pages; with no job this is false.
                if (previewSource.canDownloadPage(1) && !previewSource.hasDownloadedPages())   {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * プレビューの描画ジョブがあるか否かを返します
     */
    public boolean isActive() {
        return previewSource != null;
    }

    /**
     * Whether the preview job failed: a page that could not be made, or the job as a whole.
     *
     * @return true: failed
     */
    public boolean isComplete() {
        // True only when a job exists and it reports downloaded pages.
        return previewSource != null && previewSource.hasDownloadedPages();
    }

    /**
     * Pending タスクを削除する.
     */
    public void cancelPendingPages() {
        if (previewSource != null) {
            // All page-state changes happen under the job's monitor, the same lock that release
            // and isPrinting take.
            synchronized (previewSource) {
                previewSource.setListener(null);
                // The job is paused, not cancelled; it stays in previewSource until release() cancels
                // it.
                previewSource.pause();

                // Only CloudRenderer and PdfRenderSession expose a page store, so any other
                // PreviewSource is only paused. Pages are 1-based, so index i maps to page i + 1:
                // with 3 pages, pages 1, 2 and 3 are checked.
                if (previewSource instanceof CloudRenderer) {
                    CloudRenderer cloudRenderer = (CloudRenderer) previewSource;
                    if (cloudRenderer.pageStore != null) {
                        for (int i = 0, pageCount = cloudRenderer.pageStore.pages.size(); i < pageCount; ++i) {
                            // Each page that canProcess(page, 0, true) accepts moves to state 2;
                            // pages it rejects keep their current state.
                            if (cloudRenderer.pageStore.canProcess(i + 1, 0, true)) {
                                // update the pending page's state
                                cloudRenderer.pageStore.setPageState(i + 1, 2, null, true);
                            }
                        }
                    }
                } else if (previewSource instanceof PdfRenderSession) {
                    PdfRenderSession pdfRenderSession = (PdfRenderSession) previewSource;
                    if (pdfRenderSession.pageDecodeManager != null) {
                        for (int i = 0, pageCount = pdfRenderSession.pageDecodeManager.pages.size(); i < pageCount; ++i) {
                            // Same 1-based page walk as the CloudRenderer branch, done over the
                            // session's pageDecodeManager.
                            if (pdfRenderSession.pageDecodeManager.canProcess(i + 1, 0, true)) {
                                // update the pending page's state
                                pdfRenderSession.pageDecodeManager.setPageState(i + 1, 2, null, true);
                            }
                        }
                    }
                }
            }
        }
        // This runs even with no job, so the timer always stops and the current page goes back to 1.
        stopTimer();
        ReaderHelper.nextId = 1;
    }

    /**
     * Updates rendering document.
     */
    public void updateRenderingDocument(final PreviewSource target, final int page, final String path, int result) {
        // Callbacks from any job other than the current one are ignored, including those arriving
        // after release() cleared previewSource.
        if (previewSource != null && previewSource == target) {
            // Resolve error code vs source.
            final int sourceKind = SourceKindResolver.sourceKind(target);

            // Condition
            boolean isSuccess = isSupportedResult(sourceKind, result);

            // Getting target device info
            CNMLDevice targetDevice = CNMLDeviceManager.getDefaultDevice();

            // A success result is checked further: the page must be 1 or more, the path must be
            // non-empty, a current document must exist, and replaceJob must not return -1. If any
            // of these fails, the call is turned into a failure.
            if (isSuccess) {
                if (page >= 1 && !CNMLJCmnUtil.isEmpty(path)) {
                    PrintJobQueue document = getCurrentDocument();
                    if (document == null) {
                        CNMLACmnLog.outStaticError(PrintRenderManager.class.getSimpleName(),
                            "updateRenderingDocument", "CNMLPrintDocument：無し.");
                        isSuccess = false;
                    } else {
                        synchronized (document) {
                            // replaceJob swaps the dummy path created by createRenderingDocument
                            // for the rendered file; a return of -1 marks failure.
                            if (document.replaceJob(page, path) != -1) {
                                // Office documents: add the conversion key
                                if (previewSource instanceof CloudRenderer) {
                                    int cloudDocType = ((CloudRenderer) previewSource).documentType;
                                    // The condition equals documentType > 1: type 1 gets no extra
                                    // entry, while type 2 has key 3 appended to its job's image
                                    // info.
                                    if (cloudDocType >= 1 && cloudDocType != 1) {
                                        PrintImageInfo jobItem = document.getJob(page);
                                        if (jobItem != null && jobItem.imageInfo != null) {
                                            // Appends the fixed string under key 3 to the page's
                                            // image info; this is skipped if the job or its
                                            // imageInfo is null.
                                            jobItem.imageInfo.append(3, "OPAL2013_KEY_PLACEHOLDER");
                                        }
                                    }
                                }
                            } else {
                                CNMLACmnLog.outStaticError(PrintRenderManager.class.getSimpleName(),
                                    "updateRenderingDocument", "ページ置き換えに失敗.");
                                isSuccess = false;
                            }
                        }
                    }
                } else {
                    CNMLACmnLog.outStaticError(PrintRenderManager.class.getSimpleName(),
                        "updateRenderingDocument", "引数不正.");
                    isSuccess = false;
                }

                // A failure found here cancels the pending pages and rewrites result to 202 for
                // kind 1 and to 1 for any other kind, so the listener receives an error code
                // instead of the accepted one.
                if (!isSuccess) { // if failed.
                    cancelPendingPages();
                    if (sourceKind == 1) {
                        result = 202;
                    } else {
                        result = 1;
                    }
                }
            }

            boolean isComplete = false;
            if (isSuccess) {
                // isComplete stays false unless every page from 1 to getPendingCount can be
                // downloaded, and the loop stops at the first page that cannot. With a count of 0
                // it stays false.
                int pageCount = target.getPendingCount();
                if (pageCount > 0) {
                    // ダウンロードが全ページ完了しているかを確認します.
                    for (int i = 1; i <= pageCount; i++) {
                        if (!target.canDownloadPage(i)) {
                            isComplete = false;
                            break;
                        } else {
                            isComplete = true;
                        }
                    }
                    if (isComplete) {   // データ取得完了.
                        // The timer is stopped once all pages are in, so the timeout cannot fire
                        // for a finished job.
                        getInstance().stopTimer();
                        // A success is logged with the device's model name for kind 2, or as a
                        // server conversion for a kind 1 CloudRenderer, split on documentType 1
                        // versus the rest. For kind 2 with no default device, nothing is logged.
                        if (sourceKind == 2) {
                            if (targetDevice != null) {
                                // Pdf変換結果送信.
                                Bundle param = new Bundle();
                                param.putString("printer_name", targetDevice.getModelName());
                                param.putString("result", "success");
                                AnalyticsLogger.logEvent("pdf_local_convert_2", param);
                            }
                        } else if (sourceKind == 1
                                && target instanceof CloudRenderer) {
                            int docType = ((CloudRenderer) target).documentType;
                            if (docType == 1) {
                                // Pdf変換結果送信.
                                AnalyticsLogger.logPdfServerConvert("success", targetDevice);
                            } else {
                                // Office変換結果送信.
                                AnalyticsLogger.logOfficeServerConvert("success", targetDevice);
                            }
                        }
                    }
                }
            } else {
                // This branch is also reached when isSupportedResult rejected the result at the
                // start; then this is the first cancel and result keeps its original code.
                getInstance().cancelPendingPages();
                if (sourceKind == 2 && targetDevice != null) {
                    // ローカル変換終了.
                    Bundle param = new Bundle();
                    param.putString("printer_name", targetDevice.getModelName());
                    param.putString("result", "failure");
                    AnalyticsLogger.logEvent("pdf_local_convert_2", param);
                }
            }

            // The listener is read once into a local variable, so the value that is checked is the
            // same one that gets the posted event.
            BaseProgressFragment listener = this.listener;
            if (listener != null) {
                listener.mainHandler.post(
                    new PrintStatusEvent(listener, sourceKind, page, path, result, isComplete));
            }
        }
    }

    /**
     * Callback for a job's request step: on a page-count answer it creates the PrintJobQueue that
     * updateRenderingDocument later fills, then posts the matching event to the listener.
     */
    public void createRenderingDocument(PreviewSource target, int action,
                                        Integer pageCount, int result) {
        if (previewSource != null && previewSource == target) {
            // Resolve error code vs source.
            final int sourceKind = SourceKindResolver.sourceKind(target);

            // Request condition.
            boolean isSuccess;
            // Kind 1 with action 1 is stricter: only 0 succeeds, so 350 or 450 count as failure
            // here even though isSupportedResult would accept them.
            if (sourceKind == 1 && action == 1) {
                isSuccess = (result == 0);
            } else {
                isSuccess = isSupportedResult(sourceKind, result);
            }

            // A failed result pauses the job but still posts the normal event below, because
            // isValidCount is then set to true.
            if (!isSuccess) {
                cancelPendingPages();
            }

            // The page count comes with action 2 for kind 1 and with action 1 for kind 2.
            boolean isCountAction = sourceKind == 1 ? action == 2 : sourceKind == 2 && action == 1;
            boolean isValidCount;
            // Only a successful page-count answer with a non-null count is validated; every other
            // case sets isValidCount to true and skips creating a document. The count must lie in
            // 1..99: a count of 5 creates five dummy jobs, while 0 or 100 leads to release() and
            // an error event.
            if (isSuccess && isCountAction && pageCount != null) {
                int count = pageCount;
                isValidCount = count >= 1 && count <= 99;
                if (isValidCount) {
                    if (count < 1) {
                        CNMLACmnLog.outStaticError(PrintRenderManager.class.getSimpleName(),
                            "createRenderingDocument", "引数不正.");
                    } else {
                        File file = new File(CloudAccessHelper.getDocumentPath());
                        // If the directory is missing and mkdirs fails, only an error is logged:
                        // no document is added, and isValidCount stays true.
                        if (!file.exists() && !file.mkdirs()) {
                            CNMLACmnLog.outStaticError(PrintRenderManager.class.getSimpleName(),
                                "createRenderingDocument", "mkdirs failed.");
                        } else {
                            // One dummyPath job per page reserves an entry for each page, which
                            // updateRenderingDocument later replaces.
                            PrintJobQueue document = new PrintJobQueue();
                            for (int i = 0; i < count; i++) {
                                // We'll add dummy paths and we will replace it when pages done.
                                document.addJob("dummyPath");
                            }
                            ((ArrayList) CloudAccessHelper.getDocumentStore().documents).add(document);
                        }
                    }
                }
            } else {
                isValidCount = true;
            }

            if (isValidCount) {
                // Kind 1 with action 1 posts DelayedResultRunnable with the result. Kind 1 with
                // action 2, and kind 2 with action 1, post PrintErrorEvent with the page count,
                // which is skipped when pageCount is null. Any other combination posts nothing.
                if (sourceKind == 1) {
                    if (action == 1) {
                        BaseProgressFragment listener = this.listener;
                        if (listener != null) {
                            listener.mainHandler.post(new DelayedResultRunnable(listener, result));
                        }
                    } else if (action == 2) {
                        BaseProgressFragment listener = this.listener;
                        if (listener != null && pageCount != null) {
                            listener.mainHandler.post(new PrintErrorEvent(listener, sourceKind, pageCount, result));
                        }
                    }
                } else if (sourceKind == 2 && action == 1) {
                    BaseProgressFragment listener = this.listener;
                    if (listener != null && pageCount != null) {
                        listener.mainHandler.post(new PrintErrorEvent(listener, sourceKind, pageCount, result));
                    }
                }
            } else {
                // Request failed.
                release();

                // Reached only for an out-of-range count. After release, the listener gets a
                // PrintStatusEvent for page 1 with no path, carrying code 303 for kind 1 and 3 for
                // kind 2.
                BaseProgressFragment listener = this.listener;
                if (listener != null) {
                    int errorCode = 1;
                    if (sourceKind == 1) {
                        errorCode = 303;
                    } else if (sourceKind == 2) {
                        errorCode = 3;
                    }
                    listener.mainHandler.post(new PrintStatusEvent(listener, sourceKind, 1, null, errorCode, false));
                }
            }
        }
    }

    public void notifyError(PreviewSource target, int error) {
        // Resolve error code vs source.
        if (previewSource != null && previewSource == target) {
            int sourceKind = SourceKindResolver.sourceKind(target);
            // An error from the current job is forwarded only when isSupportedResult rejects it;
            // accepted codes such as 0 are dropped without any event.
            if (!isSupportedResult(sourceKind, error)) {
                BaseProgressFragment listener = this.listener;
                if (listener != null) {
                    listener.mainHandler.post(new PrintStatusEvent(listener, sourceKind, 1, null, error, false));
                }
            }
        }
    }

    /**
     * Rebuilds the current document's pages from the print job's page paths.
     */
    public void resetDocument() {
        PrintJobQueue document = getCurrentDocument();
        if (document != null) {
            synchronized (document) {
                // Jobs are removed from the last index down to 1, so each removal leaves the lower
                // indices unchanged. Then one job is added per page path, with dummyPath for empty
                // entries. With no job or null paths, the document is left empty.
                for (int i = document.getJobCount(); i > 0; i--) {
                    document.removeJob(i);
                }
                List<String> pdfPages = null;
                if (previewSource != null) {
                    pdfPages = previewSource.getPagePaths();
                }
                if (pdfPages != null) {
                    for (String path : pdfPages) {
                        if (!CNMLJCmnUtil.isEmpty(path)) {
                            document.addJob(path);
                        } else {
                            document.addJob("dummyPath");
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the listener that receives render events.
     *
     * @param listener listener
     */
    public synchronized void setListener(BaseProgressFragment listener) {
        // The field is written under the manager's lock, and the event methods copy it into a
        // local before posting.
        this.listener = listener;
    }

    public void stopTimer() {
        if (timer != null) {
            // Synchronized with Timer event.
            synchronized (timer) {
                PrintTimeoutTimer timer = this.timer;
                CNMLACmnLog.outObjectInfo(2, timer, "stop", "Timer stop");
                // Setting cancelled before cancel() makes a task that has not yet reached its
                // check skip its work; Timer.cancel lets a task that is already running finish but
                // prevents later runs.
                timer.cancelled = true;
                timer.cancel();
            }
            // Clearing the field also makes a late task fail its manager.timer == this check.
            timer = null;
        }
    }
}
