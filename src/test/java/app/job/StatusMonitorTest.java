package app.job;

import static org.junit.Assert.assertTrue;

import app.print.model2.CopyJob;

import org.junit.Test;

public class StatusMonitorTest {

    @Test
    public void aFailedStatusRequestLetsTheNextOneBeSent() {
        StatusMonitor monitor = new StatusMonitor(null, null);
        CopyJob job = new CopyJob();
        job.deviceAddress = "token";
        StatusMonitor.StatusThread thread = monitor.new StatusThread(job);
        monitor.monitors.put(job.deviceAddress, thread);
        thread.requested.set(false);

        monitor.onError(500, "connectionError");

        assertTrue(thread.requested.get());
    }
}
