/*
 * A bound service that runs one network scan per startScan call. Clients reach it through
 * ScanBinder.getService. startScan first resolves the printer's IP. It then builds a ScanJob and
 * attaches a ScanController whose listener, a ScanSettingsController, points back to this service,
 * and starts the controller's worker thread. Status and error codes go out as local broadcasts
 * through notifyStatus. onDestroy cancels a running job by flagging its controller.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.service;

import app.scan.control.ScanSettingsController;
import counter.JobCounter;
import app.printer.discovery.PrinterSearchUtil;
import app.net.NetUtils;
import app.net.NetworkUtils;
import app.pdf2.ContextScanJob;
import app.pdf2.ScanController;
import app.pdf2.ScanJob;
import storage.SaveDirectory;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.ScanSettings;

public class ScanService extends Service {
    public final ScanBinder binder = new ScanBinder();
    public boolean cancelled;
    public int error;
    public boolean ipResolved;

    public final class ScanBinder extends Binder {
        public ScanService getService() {
            return ScanService.this;
        }
    }

    public LocalBroadcastManager broadcastManager;
    /**
     * In the shown code this is only cleared, on the early-return paths of startScan.
     */
    public final AtomicBoolean scanning = new AtomicBoolean();
    public ScanJob scanTask;
    public int status;
    public int numScannedPages;
    public final ArrayList<Uri> scannedUris = new ArrayList<>();

    /**
     * broadcastManager is assigned inside startScan, so this must not run before startScan has
     * been called.
     */
    public final void notifyStatus() {
        Intent stateIntent = new Intent("action.scan_service.notify_status");
        stateIntent.putExtra("extra.status", this.status);
        stateIntent.putExtra("extra.error", this.error);
        this.broadcastManager.sendBroadcast(stateIntent);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public final void onDestroy() {
        // The controller is reachable only through progressListener, which startScan sets after
        // the protocol check. A job that failed that check has no controller to cancel.
        ScanJob scanJob = this.scanTask;
        if (scanJob != null) {
            ScanController scanController = (ScanController) scanJob.progressListener;
            if (scanController != null) {
                scanController.cancelled = true;
            }
        }
        super.onDestroy();
    }

    public final int startScan(PrinterDevice printer, ScanSettings settings, int maxNumPages, SaveDirectory saveDir) {
        this.status = 1;
        int ret = 0;
        this.error = 0;
        this.cancelled = false;
        this.broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        if (this.cancelled) {
            this.status = 5;
            this.error = 0;
            notifyStatus();
            this.scanning.set(false);
            return -1;
        }
        this.ipResolved = false;
        // For connection type 2 the broadcast address is derived from the printer's own IP;
        // otherwise it comes from this device's network. A nonzero result is reported as status 7
        // with error 6, and the call returns -1.
        int retVal = PrinterSearchUtil.applyIpAddress(20000, printer.getConnectionType() == 2 ? NetworkUtils.getBroadcastAddress(printer.getIpAddress()) : NetUtils.getBroadcastAddress(this), printer);
        if (retVal != 0) {
            this.status = 7;
            this.error = 6;
            notifyStatus();
            this.scanning.set(false);
            return -1;
        }
        this.ipResolved = true;
        this.broadcastManager.sendBroadcast(new Intent("action.scan_service.notify_ip_resolved"));
        Context applicationContext = getApplicationContext();
        new ContextScanJob(applicationContext);
        // These argument checks run after IP resolution, so a caller can receive the ip-resolved
        // broadcast and then an exception.
        if (settings == null) {
            throw new IllegalArgumentException("printer, settings, and saveDir cannot be null");
        }
        if (maxNumPages <= 0) {
            throw new IllegalArgumentException("maxNumPages must be larger than 0");
        }
        // The shared job counter goes up once for each call that passes the argument checks,
        // before the job is built.
        JobCounter.count.addAndGet(1);
        ScanJob job = new ScanJob();
        job.context = applicationContext;
        job.host = printer.getIpAddress();
        job.protocolType = printer.getProtocolScanning();
        job.scanSettings = settings;
        job.scanMode = printer.getScannerType();
        job.maxPages = maxNumPages;
        job.hostEnvironment = printer.getHostEnvironment();
        // Port 2000 is used when the printer reports a host application on 2000; otherwise the
        // port is 65535.
        job.port = !printer.hasHostApplication(2000) ? 65535 : 2000;
        this.scanTask = job;
        ScanSettingsController listener = new ScanSettingsController();
        listener.settingsSource = this;
        if (job.started) {
            throw new IllegalStateException("this method can be invoked only once");
        }
        job.started = true;
        ScanController scanController = new ScanController();
        scanController.pageState = 1;
        scanController.completedCount = 0;
        scanController.job = job;
        scanController.started = new AtomicBoolean(true);
        int protocol = job.protocolType;
        // Only protocol types 0 and 2 are accepted.
        if (protocol != 0 && protocol != 2) {
            throw new IllegalArgumentException("Invalid protocol " + protocol);
        }
        job.progressListener = scanController;
        // If a worker thread is already alive, the call returns -1 without starting another.
        // Otherwise the listener is attached and a new ScanWorker starts, and the method returns
        // 0.
        Thread thread = scanController.worker;
        if (thread != null && thread.isAlive()) {
            ret = -1;
        } else {
            scanController.listener = listener;
            (scanController.worker = scanController.new ScanWorker()).start();
        }
        // A cancellation requested while setup was running is passed on to the controller.
        if (this.cancelled) {
            ScanController controller = (ScanController) this.scanTask.progressListener;
            if (controller != null) {
                controller.cancelled = true;
            }
        }
        return ret;
    }
}
