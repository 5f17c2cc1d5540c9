/*
 * Posted to the UI thread when conversion is cancelled between pages: dismisses the progress
 * dialog, then lets handleResult delete the temp folder and choose the exit from the task's
 * resultCode.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

public final class ShowErrorRunnable implements Runnable {
    public final PdfConvertTask task;
    public final String tempPath;

    public ShowErrorRunnable(PdfConvertTask task, String tempPath) {
        this.task = task;
        this.tempPath = tempPath;
    }

    @Override
    public final void run() {
        PdfConvertTask pdfConvertTask = this.task;
        pdfConvertTask.activity.dismissProgress();
        PdfConvertTask.handleResult(pdfConvertTask, pdfConvertTask.resultCode, this.tempPath);
    }
}
