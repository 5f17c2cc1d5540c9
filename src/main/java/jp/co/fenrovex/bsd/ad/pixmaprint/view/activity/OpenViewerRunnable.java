/*
 * Runs on the UI thread after PdfConvertTask finishes: dismisses the progress dialog, then either
 * hands a failure to handleResult or builds a viewer intent from the rendered page Uris. The
 * launching intent is copied, and its viewer, print and misc parameter blocks are read, filled
 * from the activity's fields and the task's matched paper size, and written back. ViewerActivity
 * then starts and the converter finishes.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.Intent;
import android.net.Uri;

import app.webarchive.JobOptions;
import app.webarchive.PrintJobInfo;
import app.webarchive.UriListParcelable;
import app.print.intent.PrintIntentHelper;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCorrespondPaperSize;

public final class OpenViewerRunnable implements Runnable {
    public final PdfConvertTask task;
    public final ArrayList pageUris;
    public final String tempPath;

    public OpenViewerRunnable(PdfConvertTask task, ArrayList pageUris, String tempPath) {
        this.task = task;
        this.pageUris = pageUris;
        this.tempPath = tempPath;
    }

    @Override
    public final void run() {
        this.task.activity.dismissProgress();
        // A nonzero result, or a null or empty page list, goes to handleResult, which deletes the
        // temp folder and exits with or without an error.
        if (this.task.resultCode != 0 || this.pageUris == null || this.pageUris.size() == 0) {
            PdfConvertTask.handleResult(this.task, this.task.resultCode, this.tempPath);
            return;
        }
        // Copies is set to 3 on the activity here, and the value reaches miscParams.copies below.
        this.task.activity.copies = 3;
        Intent intent = PrintIntentHelper.copyIntent(this.task.activity.getIntent());
        intent.setClass(this.task.activity, ViewerActivity.class);
        Uri next = this.task.activity.inputUri;
        // The original document Uri is passed as the single extra Uri alongside the rendered
        // pages.
        ArrayList<Uri> extraUris = new ArrayList<>(Collections.singletonList(next));
        // Direct print is off when borderless, when printing was locked, or above 99 pages; a
        // 100-page document gives false.
        boolean showDirectPrint = (this.task.activity.borderless || this.task.activity.printNotAllowed || this.task.activity.totalPages > 99) ? false : true;
        UriListParcelable viewerParams = new UriListParcelable();
        UriListParcelable.UriListData data = viewerParams.data;
        data.uris = this.pageUris;
        data.extraUris = extraUris;
        data.title = null;
        data.flagOne = true;
        data.flagTwo = showDirectPrint;
        data.flagThree = false;
        data.flagFour = false;
        data.subtitle = null;
        PrintIntentHelper.setViewerParams(intent, viewerParams);
        PrintJobInfo printParams = PrintIntentHelper.getPrintParams(intent);
        // documentType from onCreate's file-type switch is written into the copies field.
        printParams.copies = this.task.activity.documentType;
        printParams.collate = true;
        printParams.duplex = true;
        // Paper size fields are filled only when every page matched one size; otherwise the copied
        // intent's values stay as they were.
        if (this.task.paperSize != null) {
            CLSSCorrespondPaperSize paperSize = this.task.paperSize;
            printParams.timeoutMs = paperSize.id;
            printParams.autoRotate = paperSize.isPortrait;
            printParams.startPage = paperSize.width;
            printParams.endPage = paperSize.height;
        }
        printParams.previewUrl = this.task.activity.password;
        PrintIntentHelper.setPrintParams(intent, printParams);
        JobOptions miscParams = PrintIntentHelper.getMiscParams(intent);
        miscParams.rangeEnd = 1;
        // The selected service id is stored only for cloud prints.
        miscParams.collate = this.task.activity.isCloudPrint;
        if (miscParams.collate) {
            miscParams.mediaType = this.task.activity.selectedServiceId;
        }
        miscParams.borderless = this.task.activity.borderless;
        miscParams.copies = this.task.activity.copies;
        miscParams.printDate = this.task.activity.printDate;
        miscParams.colorProfile = this.task.activity.colorProfile;
        miscParams.watermark = this.task.activity.watermark;
        miscParams.outputName = this.task.activity.outputName;
        PrintIntentHelper.setMiscParams(intent, miscParams);
        this.task.activity.startActivity(intent);
        this.task.activity.finish();
    }
}
