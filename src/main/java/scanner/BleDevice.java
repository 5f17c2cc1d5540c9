package scanner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;

import app.document.FileEntry;
import app.lantedor.CanonDevice;
import app.scan.MeapScanService;
import app.scansettings.ScanSettingsHolder;
import app.scansettings.ScanSettingsMap;
import device.settings.SettingSession;

/**
 * Stand-in for the printer's own protocol step: the MEAP scanner's scan start, result polling and
 * scan finish are the printer's, and are not rebuilt here. Every scan start fails with 84095235
 * (no connection); polling gives that result, and finishing hands it, with no documents, to the
 * listener, so the scan screen takes its failure path. The DEA scanner device.BleDevice extends
 * it, with a scan listener of its own.
 */
public class BleDevice extends CanonDevice {

    /** The result every scan of this stand-in ends with: no connection to the scanner. */
    public static final int NO_CONNECTION = 84095235;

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
    /** The printer's MEAP applet setting session, made when the MEAP scan screen first asks for the settings. */
    public SettingSession settingSession;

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
        if (settingSession == null) {
            MeapScanService service = new MeapScanService(getAddress());
            service.listener = this;
            settingSession = service;
        }
        settingSession.getMinValue();
        settingSession.getDefaultValue();
    }

    /** Starts a scan with the given settings: 0 once started, else the failure. */
    public int startScan(ScanSettingsMap config) {
        return NO_CONNECTION;
    }

    /** The result the device reports for the scan, 0 while it runs. */
    public int pollResultCode() {
        return NO_CONNECTION;
    }

    /** Ends the scan on the device; the job's result reaches the listener. */
    public void notifyScanFinished() {
        DeviceListener listener = scanListener;
        if (listener != null) {
            listener.deviceScanFinishJobNotify(this, NO_CONNECTION, null);
        }
    }
}
