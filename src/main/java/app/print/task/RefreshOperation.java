/*
 * Runs in the background to prepare the shared document list for the print preview, and reports
 * the outcome as a ConnectionEvent posted to the main thread. run checks for cancellation between
 * steps and posts a settings-view update to the callback fragment. For a new preview it then drops
 * missing files from ReaderHelper.buffers and rebuilds the temporary attachment store through
 * refreshDocuments. Events go to listener, which is separate from the constructor's callback.
 * Paths use code 2 when cancelled, 1 on failure or for direct and external requests, and 0
 * otherwise.
 */
package app.print.task;

import app.concurrent.ReaderHelper;

import app.event.ConnectionEvent;

import app.exif.ImageData;

import app.exif.ImageSaver;

import app.printpreview.PrintPreviewFragment;

import app.printpreview2.PrintJobState;

import app.version.DocumentTypes;

import print.attachments.AttachmentStore;

import print.attachments.LocalAttachmentStore;

import print.attachments.SharedAttachmentStore;

import print.job.PrintJobQueue;

import print.service.CloudAccessHelper;

import print.ui.DialogUtils;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fenrovex.android.cnml.common.CNMLACmnAssetsFileUtil;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/*
 * Refreshes document manager with print job queue.
 */
public final class RefreshOperation extends CNMLOperation {
    /**
     * The constructor never sets this field; unless it is assigned before run, no result event is
     * delivered at all.
     */
    public PrintPreviewFragment listener;
    /**
     * Bound to the main looper, so the result dispatch and the settings-view update run on the UI
     * thread in the order they were posted.
     */
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used for the settings-view update and the isNewPreview checks; when it is null, both the
     * pruning and the rebuilding steps are skipped.
     */
    public final PrintPreviewFragment callback;

    public RefreshOperation(PrintPreviewFragment callback) {
        super();
        this.callback = callback;
    }

    public final void postResult(PrintPreviewFragment fragment, ConnectionEvent connectionEvent) {
        this.handler.post(new DispatchRunnable(fragment, connectionEvent));
    }

    /**
     * Empties the temporary attachment store, then refills it from ReaderHelper.buffers. For an
     * image job every queued entry is added, with HEIF entries converted first; for a local or
     * cloud job only the first entry is added. The first failing step is logged and makes the
     * method return false; otherwise it returns true.
     */
    public final boolean refreshDocuments() {
        CNMLACmnLog.outObjectMethod(3, this, "refreshDocumentManager");

        PrintJobState printJobState = PrintJobState.instance;
        AttachmentStore externalAttachmentStore = CloudAccessHelper.getTempDocumentStore();

        File tmpDocDir = new File(CloudAccessHelper.getTempDocumentPath());
        // The directory is created only when it is missing, and a failed mkdirs aborts before the
        // store is touched.
        if (!tmpDocDir.exists() && !tmpDocDir.mkdirs()) {
            CNMLACmnLog.outObjectError(this, "refreshDocumentManager", "mkdirs failed.");
            return false;
        }
        // Clearing first ensures the store holds only the current queue, not entries left from an
        // earlier refresh.
        if (externalAttachmentStore.removeAttachments() != 0) {
            CNMLACmnLog.outObjectError(this, "refreshDocumentManager",
                    "externalDocumentManager.removeAllDocument() failed.");
            return false;
        }

        // A cancel in the middle of this loop just ends it, and the method still returns true with
        // a partly filled store; run's later cancel check reports it.
        if (PrintJobState.isImageFile()) {
            ArrayList printJobList = ReaderHelper.buffers;
            Iterator it = printJobList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                if (this.isCanceled()) {
                    break;
                }
                PrintJobQueue job = (PrintJobQueue) it.next();
                // A match is converted by ImageSaver into a new file, and job is then replaced by
                // a queue entry for that output, so the store receives the converted file.
                if (DialogUtils.heifTypes.contains(job.name.toLowerCase())) {
                    ContentResolver contentResolver = MyApplication.getAppContext().getContentResolver();
                    ImageSaver imageProcessor = new ImageSaver(contentResolver);
                    Uri currentPathUri = Uri.fromFile(new File(job.currentPath));
                    ImageData imageData = new ImageData(currentPathUri);
                    imageData.load(contentResolver);
                    if (!imageProcessor.saveImage(imageData)) {
                        CNMLACmnLog.outObjectError(this, "refreshDocumentManager",
                                "imageProcessor.convertToJpeg() failed(heif image).");
                        return false;
                    }
                    Uri outputUri = imageData.outputUri;
                    if (outputUri == null) {
                        CNMLACmnLog.outObjectError(this, "refreshDocumentManager",
                                "imageData.getOutputUri() failed(heif image - output uri is null).");
                        return false;
                    }
                    String currentPath = outputUri.getPath();
                    // The file type is taken from the output path and the extension from that
                    // type; an empty extension fails here rather than producing an entry without
                    // one.
                    int fileType = CNMLFileUtil.pathToFileType(currentPath);
                    String ext = CNMLFileUtil.fileTypeToExt(fileType);
                    if (CNMLJCmnUtil.isEmpty(ext)) {
                        CNMLACmnLog.outObjectError(this, "refreshDocumentManager",
                                "CNMLFileUtil.fileTypeToExt() failed(heif image - incorrect ext).");
                        return false;
                    }

                    // Carry the original capture date over to the converted image
                    try {
                        String outputPath = imageData.outputUri.getPath();
                        String inputPath = currentPathUri.getPath();
                        // Both paths are needed to copy the date, and an original with no capture
                        // date leaves the converted file as written.
                        if (inputPath != null && outputPath != null) {
                            ExifInterface exifInterfaceOrg = new ExifInterface(inputPath);
                            ExifInterface exifInterfaceConv = new ExifInterface(outputPath);
                            String Datetime = exifInterfaceOrg.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                            if (Datetime != null) {
                                exifInterfaceConv.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, Datetime);
                                exifInterfaceConv.saveAttributes();
                            }
                        }
                    } catch (IOException io_exception) {
                        // A failure to read or write EXIF is swallowed, so the conversion still
                        // counts as a success.
                        io_exception.toString();
                    }

                    // The new entry keeps the original job's code, so it takes the source entry's
                    // place in the store.
                    PrintJobQueue newDocument = new PrintJobQueue(job.code, fileType, ext);
                    if (newDocument.addJob(currentPath) != 0) {
                        CNMLACmnLog.outObjectError(this, "refreshDocumentManager",
                                "newDocument.addPage() failed(converted heif image).");
                        return false;
                    }
                    job = newDocument;
                }
                // Creates the shared static store on first use before any attachment is added.
                if (CloudAccessHelper.store == null) {
                    CloudAccessHelper.store = new SharedAttachmentStore(null);
                }
                if (externalAttachmentStore.addAttachment(job) != 0) {
                    CNMLACmnLog.outObjectError(this, "refreshDocumentManager",
                            "externalDocumentManager.addDocument() failed(Image).");
                    return false;
                }
            }
        } else if (printJobState.isLocalOrCloud()) {
            ArrayList printJobList = ReaderHelper.buffers;
            // A null or empty list adds nothing and still returns true.
            if ((printJobList != null) && (printJobList.size() > 0)) {
                PrintJobQueue job = (PrintJobQueue) printJobList.get(0);
                // A local document is always added; a cloud one only when DocumentTypes supports
                // its path.
                if (printJobState.isLocal || (printJobState.isCloud && DocumentTypes.isSupported(job.currentPath))) {
                    if (CloudAccessHelper.cache == null) {
                        CloudAccessHelper.cache = new LocalAttachmentStore(null);
                    }
                    if (externalAttachmentStore.addAttachment(job) != 0) {
                        CNMLACmnLog.outObjectError(this, "refreshDocumentManager",
                                "externalDocumentManager.addDocument() failed(document).");
                        return false;
                    }
                }
            }
        } else {
            // A job that is neither image nor local/cloud is treated as a failure.
            CNMLACmnLog.outObjectError(this, "refreshDocumentManager", "failed.");
            return false;
        }
        return true;
    }

    @Override
    public final void run() {
        CNMLACmnLog.outObjectMethod(3, this, "run");

        // Any Throwable from the steps below ends in the catch, which reports code 1 instead of
        // letting the background thread die silently.
        try {
            // Each cancellation check posts code 2 and skips all later steps.
            if (isCanceled()) {
                if (this.listener != null) {
                    ConnectionEvent connectionEvent = new ConnectionEvent(2, 100);
                    this.postResult(this.listener, connectionEvent);
                }
            } else {
                // Runs on this thread before any document work, with its second argument set to
                // false.
                CNMLACmnAssetsFileUtil.initializeDataFiles(MyApplication.getAppContext(), false);
                if (isCanceled()) {
                    if (this.listener != null) {
                        ConnectionEvent connectionEvent = new ConnectionEvent(2, 100);
                        this.postResult(this.listener, connectionEvent);
                    }
                } else {
                    PrintJobState printJobState = PrintJobState.instance;

                    if (isCanceled()) {
                        if (this.listener != null) {
                            ConnectionEvent connectionEvent = new ConnectionEvent(2, 100);
                            this.postResult(this.listener, connectionEvent);
                        }
                    } else {
                        // Posted before any result event on the same handler, so the fragment
                        // refreshes its setting views before it receives the result.
                        this.handler.post(new Runnable() {
                            public void run() {
                                PrintPreviewFragment callbackFunction = callback;
                                if (callbackFunction != null) {
                                    callbackFunction.updatePrintSettingViews();

                                }
                            }
                        });
                        if (isCanceled()) {
                            if (this.listener != null) {
                                ConnectionEvent connectionEvent = new ConnectionEvent(2, 100);
                                this.postResult(this.listener, connectionEvent);
                            }
                        } else {
                            // Pruning only applies to a new preview of an image or local/cloud
                            // job; other cases go straight on.
                            if (this.callback != null && this.callback.isNewPreview()) {
                                // Drop queued files that no longer exist
                                if (PrintJobState.isImageFile() || printJobState.isLocalOrCloud()) {
                                    boolean isFilesExist = true;
                                    try {
                                        if (ReaderHelper.buffers != null) {
                                            for (Iterator<PrintJobQueue> iterator = (Iterator) ReaderHelper.buffers.iterator(); iterator.hasNext(); ) {
                                                PrintJobQueue document = iterator.next();
                                                if (document != null && document.currentPath != null) {
                                                    if (!new File(document.currentPath).exists()) {
                                                        // Entries are removed from the shared list itself.
                                                        // Any removal ends run with code 1 and skips the
                                                        // rebuild: with three queued files and one deleted,
                                                        // two remain in the list but the store is not
                                                        // refreshed.
                                                        iterator.remove();
                                                        isFilesExist = false;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        CNMLACmnLog.out(e);
                                        // Any error during the scan is treated like a missing
                                        // file.
                                        isFilesExist = false;
                                    }

                                    if (!isFilesExist) {
                                        if (this.listener != null) {
                                            ConnectionEvent connectionEvent = new ConnectionEvent(1, 100);
                                            this.postResult(this.listener, connectionEvent);
                                        }
                                        return;
                                    }
                                }
                            }
                            if (this.callback != null && this.callback.isNewPreview()) {
                                // The counter is reset before the rebuild and stays reset even if
                                // refreshDocuments fails.
                                ReaderHelper.nextId = 1;
                                if (!this.refreshDocuments()) {
                                    ConnectionEvent connectionEvent1 = new ConnectionEvent(1, 100);

                                    if (this.listener != null) {
                                        this.postResult(this.listener, connectionEvent1);
                                    }
                                    return;
                                }
                            }

                            // Also catches a cancel that stopped refreshDocuments' image loop
                            // early, since that loop still returns true.
                            if (isCanceled()) {
                                ConnectionEvent connectionEvent = new ConnectionEvent(2, 100);
                                if (this.listener != null) {
                                    this.postResult(this.listener, connectionEvent);
                                }
                            } else {
                                // isDirect false and isExternalRequest true gives code 1; both
                                // false gives 0.
                                ConnectionEvent connectionEvent = new ConnectionEvent((!printJobState.isDirect && !printJobState.isExternalRequest) ? 0 : 1, 100);
                                if (this.listener != null) {
                                    this.postResult(this.listener, connectionEvent);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable we) {
            try {
                CNMLACmnLog.out(we);
            } finally {
                if (this.listener != null) {
                    ConnectionEvent connectionEvent = new ConnectionEvent(1, 100);
                    this.postResult(this.listener, connectionEvent);
                }
            }
        }
    }
}
