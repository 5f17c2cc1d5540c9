/*
 * A base type for objects that receive job callbacks; instances are handed to
 * EnumMapConstructor.submitTask and submitJob together with an ActionRequest. The query methods
 * return fixed defaults: isRunning false, getStatus 0 and queryJobs null.
 */
package app.concurrent;

import K1.a_2$a;

import app.print.model2.PrintJob;
import result.JobResult;

import java.io.IOException;
import java.util.List;

/**
 * Receives progress, state and result callbacks for a job. Every callback does nothing unless
 * overridden: the job-list operations override only onJobUpdated, the print controllers the
 * progress callbacks.
 */
public abstract class JobEventListener {
    /**
     * Static, so one value is shared by every listener rather than held per instance.
     */
    public static a_2$a listener;
    /**
     * Set once in the constructor and never changed afterwards.
     */
    public final int mode;

    public JobEventListener(int mode) {
        this.mode = mode;
    }

    public boolean isRunning() { return false; }

    public int getStatus() { return 0; }

    public void onStart() { }

    public void onCancel() { }

    public void onFinish() { }

    public void onReady(int value) { }

    public void onPause() { }

    /**
     * The only callback declared to throw IOException, so an override that writes the received
     * bytes can pass failures to its caller.
     */
    public void onData(int index, int size, byte[] data) throws IOException { }

    public void onPageStart(int page) { }

    public void onPageProgress(int page, int current, int total) { }

    /**
     * Progress counts here and in the byte callbacks are long, allowing totals beyond the int
     * range.
     */
    public void onDataProgress(int page, int index, long current, long total) { }

    public void onPageEnd(int page, int current, int total) { }

    public void onBytesSent(long bytesSent) {

    }

    public void onBytesReceived(long bytesReceived) {

    }

    public void onProgress(int currentPage, long totalPages) {

    }

    public void onTransferProgress(int page, long current, long total) {

    }

    public void onStateChanged(int state) {

    }

    public void onResult(JobResult result) {

    }

    public void onError(int errorCode) {

    }

    public void onTimeout(long timeout) {

    }

    public void onDelay(long delay) {

    }

    private void onJobAdded(PrintJob printJob) {

    }

    private void onJobRemoved(PrintJob printJob) {

    }

    public void onJobUpdated(PrintJob printJob) {
        int currentMode = this.mode;
    }

    public void onJobStatusChanged(String string, PrintJob printJob) {

    }

    public List queryJobs(String key, List jobs) { return null; }
}
