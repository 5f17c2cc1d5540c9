package device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.document.FileEntry;
import app.document.PrintableFile;
import app.lantedor.CanonDevice;
import app.measurement.data.Record;
import app.measurement.data.ScanSettings2;
import app.scansettings.ScanSettingsHolder;
import app.scansettings.ScanSettingsMap;
import app.units.ClientContext;
import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelope;
import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelopeWSDiscovery;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CmsListFragment;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import scan.job.ScanDeviceConfigOperation;
import scan.job.ScanJobTask;

/**
 * The DEA (WSD) scan device: its scan settings report runs the WSD scanner configuration
 * (ScanDeviceConfigOperation) and its scan the WSD scan job (ScanJobTask), both for the device's own
 * address. Their reports come back through a ClientContext to this device, whose scanFragment hands
 * the job's reports on to the scan listener.
 * <p>
 * It is one of the names of the business module's device: the print library's factory
 * (app.lantedor.ScanSupportFactory) creates its subclass bledevice.BleDevice (through
 * blestatus.BleDeviceStatus), and the other names the screens cast the device to
 * (scanner.BleDevice, app.lantedor.CanonDevice, PrinterDevice) are its superclasses.
 */
public class BleDevice extends scanner.BleDevice {

    /** What the scan screen is told while a scan runs. */
    public interface ScanListener {
        void onDeviceStatus(BleDevice device, int status);

        void onScanAborted(BleDevice device, int errorCode);

        void onScanDone(BleDevice device, int errorCode);

        void onPageProgress(BleDevice device, int pageIndex, int errorCode);

        void onDeviceEvent(BleDevice device, int event);

        void onFileReceived(BleDevice device, int index, int errorCode, FileEntry<?> file);

        void onPagesReady(BleDevice device, int errorCode, List<FileEntry<?>> files);
    }

    /** The scan settings the device offers. */
    public ScanSettingsHolder capabilities;
    public ScanListener scanListener;
    /** The scan job in progress; null when none. */
    public ScanJobTask scanTask;
    /** The pages the scan job received (its result is the inherited scanResult). */
    private final List<FileEntry<?>> pages = new ArrayList<>();

    public BleDevice(@NonNull final HashMap data) {
        super(data);
    }

    /** The device's scan settings report, null when it failed: the DEA scan screen reads it. */
    @Override
    public void notifyScanSettings(@Nullable ScanSettingsHolder settings, int result) {
        capabilities = settings;
        super.notifyScanSettings(settings, result);
    }

    /** The device's scan settings report, awaited on a thread of its own (no network on the main thread): it ends in notifyScanSettings. */
    public void reportScanSettings() {
        ScanDeviceConfigOperation operation = new ScanDeviceConfigOperation(
                CNMLSoapEnvelopeWSDiscovery.scanDeviceType(), CNMLSoapEnvelope.staticGenerateClientID(), getAddress());
        operation.jobHolder = newJob(null);
        Thread report = new Thread(operation);
        report.start();
        try {
            report.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts a scan with the given settings: 0 once started, else the failure. */
    public int startScanning(ScanSettingsMap params) {
        ScanJobTask task = new ScanJobTask(
                CNMLSoapEnvelopeWSDiscovery.scanDeviceType(), CNMLSoapEnvelope.staticGenerateClientID(), getAddress());
        task.scanSettings = toJobSettings(params);
        task.listener = newJob(task.scanSettings);
        scanResult = 0;
        pages.clear();
        scanFragment = new ScanReports();
        scanTask = task;
        CNMLOperationManager.addOperation("WsdService", task);
        return 0;
    }

    /** The result the last scan left, 0 while it runs. */
    public int getScanResult() {
        return scanResult;
    }

    /** Goes on with the scan; its pending result and pages reach the scan listener. */
    public void resumeScan() {
        ScanListener listener = scanListener;
        if (listener != null) {
            listener.onPagesReady(this, scanResult, new ArrayList<FileEntry<?>>(pages));
        }
    }

    /** The WSD client's job whose reports come to this device. */
    private Record newJob(@Nullable ScanSettings2 settings) {
        Record job = new Record();
        job.context = new ClientContext();
        job.context.device = this;
        job.context.settings = settings;
        return job;
    }

    /** The scan ticket of the screen's settings, in the scanner configuration's names as ClientContext reads them. */
    private static ScanSettings2 toJobSettings(ScanSettingsMap params) {
        ScanSettings2 settings = new ScanSettings2();
        settings.imageSource = params.getValue("InputSetting");
        String fileType = params.getValue("FileType");
        settings.documentType = "String".equals(fileType) ? "Text" : "Picture".equals(fileType) ? "Photo" : "Mixed";
        String colorMode = params.getValue("ColorMode");
        settings.colorMode = "Color".equals(colorMode) ? "RGB" + params.getValue("GradationColor")
                : "GrayScale".equals(colorMode) ? "Grayscale" + params.getValue("GradationGrayScale") : "BlackAndWhite1";
        settings.resolutionWidth = settings.resolutionHeight = Integer.parseInt(params.getValue("Resolution"));
        settings.mediaSizeWidth = ClientContext.sizeConstant(params.getValue("DocSize"), false);
        settings.mediaSizeHeight = ClientContext.sizeConstant(params.getValue("DocSize"), true);
        settings.inputSizeEnabled = Boolean.parseBoolean(params.getValue("InputSizeEnabled"));
        settings.inputSizeOffsetX = Integer.parseInt(params.getValue("InputSizeOffsetX"));
        settings.inputSizeOffsetY = Integer.parseInt(params.getValue("InputSizeOffsetY"));
        settings.inputSizeWidth = Integer.parseInt(params.getValue("InputSizeWidth"));
        settings.inputSizeHeight = Integer.parseInt(params.getValue("InputSizeHeight"));
        settings.saveDirectory = CNMLPathUtil.getPath(7);
        return settings;
    }

    /** The scan job's reports to this device (ScanJobTask and its image response), handed on to the scan listener. */
    public class ScanReports extends CmsListFragment implements CanonDevice.ScanUiListener {
        @Override
        public void onScanStarted(int result) {
            scanResult = result;
            ScanListener listener = scanListener;
            if (listener != null) listener.onDeviceStatus(BleDevice.this, result);
        }

        @Override
        public void onStartPage(int pageNumber, int result) {
            ScanListener listener = scanListener;
            if (listener != null) listener.onPageProgress(BleDevice.this, pageNumber, result);
        }

        @Override
        public void onPageFinished(int pageNumber, int result, @Nullable PrintableFile file) {
            if (file != null) pages.add(file);
            ScanListener listener = scanListener;
            if (listener != null) listener.onFileReceived(BleDevice.this, pageNumber, result, file);
        }

        @Override
        public void onScanFinished(int result) {
            scanResult = result;
            ScanListener listener = scanListener;
            if (listener != null) listener.onScanDone(BleDevice.this, result);
        }

        @Override
        public void onScanSettings(@Nullable ScanSettingsHolder settings, int result) {
        }

        @Override
        public void onDefaultSettings(@Nullable ScanSettingsHolder settings, int result) {
        }

        @Override
        public void onSettingsApplied(int result) {
        }
    }
}
