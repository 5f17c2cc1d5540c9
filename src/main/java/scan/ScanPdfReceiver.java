package scan;

import java.util.concurrent.Future;

import cpb.jp.co.canon.android.cnml.util.pdf.CNMLPDFCreator;
import model.JobParams;

/**
 * Follows the PDF that a scan's pages are written to: the task feeding the pages, which the
 * creator cancels when a step fails to start, and the status of the last step.
 */
public class ScanPdfReceiver implements CNMLPDFCreator.PdfCreatorReceiver {
    public Future<?> task;
    public int status;
    public boolean finished;

    public static int convertStatus(int result) {
        return CNMLPDFCreator.convertResultFromJpeg2PdfResult(result);
    }

    public void onPageFinished(int result, JobParams pageSetting) {
        status = convertStatus(result);
    }

    public void finish(int result, boolean closed) {
        status = convertStatus(result);
        finished = closed;
    }
}
