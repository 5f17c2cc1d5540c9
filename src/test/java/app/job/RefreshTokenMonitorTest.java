package app.job;

import static org.junit.Assert.assertTrue;

import app.print.model2.CopyJob;

import org.junit.Test;

public class RefreshTokenMonitorTest {

    @Test
    public void aFailedTokenRefreshLetsTheNextOneBeSent() {
        RefreshTokenMonitor monitor = new RefreshTokenMonitor(null, null);
        CopyJob job = new CopyJob();
        job.deviceAddress = "token";
        RefreshTokenMonitor.RefreshTokenThread thread = monitor.new RefreshTokenThread(job);
        monitor.monitors.put(job.deviceAddress, thread);
        thread.requested.set(false);

        monitor.onError(500, "connectionError");

        assertTrue(thread.requested.get());
    }
}
