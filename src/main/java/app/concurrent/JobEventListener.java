package app.concurrent;

import K1.a_2$a;

import app.print.model2.PrintJob;
import result.JobResult;

import java.io.IOException;
import java.util.List;

/**
 * Receives progress, state and result callbacks for a job. Subclasses must implement the abstract
 * methods; the others do nothing unless overridden.
 */
public abstract class JobEventListener {
    /**
     * Static, so every listener instance shares this one value.
     */
    public static a_2$a listener;
    /**
     * Fixed when the listener is constructed.
     */
    public final int mode;

    public JobEventListener(int mode) {
        this.mode = mode;
    }

    public abstract boolean isRunning();

    public abstract int getStatus();

    public abstract void onStart();

    public abstract void onCancel();

    public abstract void onFinish();

    public abstract void onReady(int value);

    public abstract void onPause();

    public abstract void onData(int index, int size, byte[] data) throws IOException;

    public abstract void onPageStart(int page);

    public abstract void onPageProgress(int page, int current, int total);

    public abstract void onDataProgress(int page, int index, long current, long total);

    public abstract void onPageEnd(int page, int current, int total);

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

    public abstract List queryJobs(String key, List jobs);
}
