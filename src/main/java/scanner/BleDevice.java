package scanner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;

import app.document.FileEntry;
import app.document.PrintableFile;
import app.lantedor.CanonDevice;
import app.scan.MeapScanService;
import app.scansettings.ScanSettingsHolder;
import app.scansettings.ScanSettingsMap;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CmsListFragment;
import device.settings.SettingSession;

/**
 * The MEAP scan device: its settings report and its scan run the first commit's MEAP scan client
 * through the device's MEAP setting session (app.scan.MeapScanService for the device's address):
 * the scan start applies the screen's settings (getSetting) and queues the scan job
 * (app.scan.meap.MeapScanJobOperation, through getMaxValue); the job's reports come back through
 * the session to this device, whose scanFragment hands them on to the scan listener. The DEA
 * scanner device.BleDevice extends it, with a scan listener of its own.
 */
public class BleDevice extends CanonDevice {

    /** What the scan screen is told while a scan runs. */
    public interface DeviceListener {
        void deviceScanErrorNotify(BleDevice device, int result);

        void onServerError(BleDevice device, int code);

        void deviceScanFinishJobNotify(BleDevice device, int result, List<FileEntry<?>> documents);

        void deviceFinishScanNotify(BleDevice device, int result);

        void onDocumentReceived(BleDevice device, int code, int page, FileEntry<?> item);

        void onDeviceEvent(BleDevice device, int event);

        void onDeviceProgress(BleDevice device, int page, int scanned);
    }

    /** The scan settings the device offers. */
    public ScanSettingsHolder scanOptions;
    public DeviceListener scanListener;
    /** The printer's MEAP applet setting session, made when the MEAP scan screen first asks for the settings or starts a scan. */
    public SettingSession settingSession;
    /** The result of the scan job (MEAP here, WSD in the DEA subclass), 0 while it runs. */
    protected volatile int scanResult;

    public BleDevice(@NonNull final HashMap data) {
        super(data);
    }

    /** The device's scan settings report, null when it failed: the MEAP scan screen reads it. */
    @Override
    public void notifyScanSettings(@Nullable ScanSettingsHolder settings, int result) {
        scanOptions = settings;
        super.notifyScanSettings(settings, result);
    }

    /** Has the MEAP applet's setting session report its settings (into scanOptions) and defaults. */
    public void reportMeapSettings() {
        meapSession().getMinValue();
        settingSession.getDefaultValue();
    }

    /** The device's MEAP setting session, made on first use. */
    private SettingSession meapSession() {
        if (settingSession == null) {
            MeapScanService service = new MeapScanService(getAddress());
            service.listener = this;
            settingSession = service;
        }
        return settingSession;
    }

    /** Starts a scan with the given settings: 0 once started, else the failure. */
    public int startScan(ScanSettingsMap config) {
        scanResult = 0;
        scanFragment = new MeapReports();
        meapSession().getSetting(config);
        return settingSession.getMaxValue();
    }

    /** The result the device reports for the scan, 0 while it runs. */
    public int pollResultCode() {
        return scanResult;
    }

    /** Ends the scan on the device; the job's result reaches the listener. */
    public void notifyScanFinished() {
        DeviceListener listener = scanListener;
        if (listener != null) {
            listener.deviceScanFinishJobNotify(this, scanResult, null);
        }
    }

    /** The MEAP scan job's reports to this device (through MeapAppletStatus and MeapScanService), handed on to the scan listener. */
    public class MeapReports extends CmsListFragment implements CanonDevice.ScanUiListener {
        @Override
        public void onScanStarted(int result) {
            scanResult = result;
            DeviceListener listener = scanListener;
            if (result != 0 && listener != null) listener.deviceScanErrorNotify(BleDevice.this, result);
        }

        @Override
        public void onScanFinished(int result) {
            scanResult = result;
            DeviceListener listener = scanListener;
            if (listener != null) listener.deviceFinishScanNotify(BleDevice.this, result);
        }

        @Override
        public void onStartPage(int pageNumber, int result) {
        }

        @Override
        public void onPageFinished(int pageNumber, int result, @Nullable PrintableFile file) {
        }

        @Override
        public void onScanSettings(@Nullable ScanSettingsHolder settings, int result) {
        }

        @Override
        public void onDefaultSettings(@Nullable ScanSettingsHolder settings, int result) {
        }

        /** The settings' report (for a PDF with a user password, the applet status check): a failure goes to the listener. */
        @Override
        public void onSettingsApplied(int result) {
            DeviceListener listener = scanListener;
            if (result != 0 && listener != null) listener.onServerError(BleDevice.this, result);
        }
    }
}
