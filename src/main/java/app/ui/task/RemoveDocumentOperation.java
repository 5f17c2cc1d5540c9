/*
 * Removes one page or document, chosen by index, from the print preview data, then posts a
 * CallbackRunnable to the main looper whenever a callback is set. For image files it deletes the
 * indexed temp store entry's file and its buffer. Otherwise, for local or cloud jobs, it discards
 * page index + 1 from the render manager's preview source and from the current job queue, each
 * under its own lock.
 */
package app.ui.task;

import app.concurrent.ReaderHelper;
import app.event.StatusEvent;
import app.print.PrintRenderManager;
import app.printpreview2.PrintJobState;
import print.job.PrintJobQueue;
import print.attachments.AttachmentStore;
import print.service.CloudAccessHelper;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;

/**
 * <p>Preview画像を削除するタスクのクラス</p>
 */
public final class RemoveDocumentOperation extends CNMLOperation {
    public final int index;
    public Callback callback;
    /** メインループに処理させるためのハンドラー */
    @NonNull public final Handler handler = new Handler(Looper.getMainLooper());

    public RemoveDocumentOperation(final int index) {
        this.index = index;
    }

    @Override
    public void run() {
        CNMLACmnLog.outObjectMethod(3, this, "run");

        try {
            // Check for cancellation
            if (super.isCanceled()) {
                // A cancelled operation returns at once, but the finally block still posts the
                // callback.
                return;
            }

            // テンポラリ保存ストアを取得
            PrintJobState state = PrintJobState.instance;
            if (PrintJobState.isImageFile()) {
                final AttachmentStore tempDocumentStore = CloudAccessHelper.getTempDocumentStore();
                final ArrayList jobList = (ArrayList) tempDocumentStore.entries;


                if (jobList != null) {
                    if (PrintJobState.isImageFile()) {
                        // An index past the end of the list skips removal entirely, including the
                        // buffer.
                        if (jobList != null && jobList.size() > index) {
                            final PrintJobQueue doc = (PrintJobQueue) jobList.get(index);

                            if (doc != null) {
                                // データ削除
                                try {
                                    // The entry leaves the ordered list only if its file was
                                    // deleted; whether or not the delete succeeds, the buffer at
                                    // the same position is removed below.
                                    if (!CNMLFileUtil.removeFile(doc.currentPath)) {
                                        CNMLACmnLog.outObjectError(tempDocumentStore, "removeDocument", "remove file failed=" + doc.currentPath);
                                    } else {
                                        // 表示順データ削除
                                        ((ArrayList) tempDocumentStore.entries).remove(doc);
                                    }
                                } catch (final Exception e) {
                                    CNMLACmnLog.out(e);
                                }
                            }

                            // バッファから削除
                            final ArrayList buffers = ReaderHelper.buffers;
                            if (buffers != null) {
                                // With an int argument, ArrayList.remove removes by position, so
                                // the buffer list must hold at least index + 1 items or it throws.
                                buffers.remove(index);
                            }
                        }
                    } else {
                        final PrintJobQueue printPreviewJobQueue = (PrintJobQueue) jobList.get(0);
                        printPreviewJobQueue.removeJob(index + 1);
                    }
                }
            } else {
                // 添付データを削除する
                if (state.isLocal || state.isCloud) {
                    PrintRenderManager renderManager = PrintRenderManager.getInstance();
                    // Attachment pages are counted from one here: index 0 removes page 1 from both
                    // the preview source and the job queue.
                    int mAttachmentIndex = index + 1;

                    // When the preview source is null nothing is removed, not even from the job
                    // queue.
                    if (renderManager.previewSource != null) {
                        // ジョブデータのスレッド排他制御
                        synchronized (renderManager.previewSource) {
                            // 添付データを削除
                            renderManager.previewSource.discardPage(mAttachmentIndex);
                        }

                        // 印刷プレビューのジョブを取得
                        PrintJobQueue jobQueue =  PrintRenderManager.getCurrentDocument();
                        if (jobQueue != null) {
                            // ジョブデータを排他制御
                            synchronized (jobQueue) {
                                // 画像データをクリア
                                jobQueue.removeJob(mAttachmentIndex);
                            }
                        }
                    }
                }
            }
        } finally {
            if (callback != null) {
                // The handler runs on the main looper, so resetPrintRange runs on the UI thread.
                StatusEvent event = new StatusEvent(0, 100);
                handler.post(new CallbackRunnable(callback, event));
            }
        }
    }

    public interface Callback {
    }
}
