package device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.document.FileEntry;
import app.scansettings.ScanSettingsHolder;
import app.scansettings.ScanSettingsMap;
import scan.job.ScanJobTask;

/**
 * Stand-in for the printer's own protocol step: the DEA (WSD) scan device's scan start, resume and
 * status watching are the printer's, and are not rebuilt here. Every scan start fails with
 * 84095235 (no connection), and a resume hands that result, with no pages, to the scan listener,
 * so the scan screen takes its failure path.
 * <p>
 * It is one of the names of the business module's device: the print library's factory
 * (app.lantedor.ScanSupportFactory) creates its subclass bledevice.BleDevice (through
 * blestatus.BleDeviceStatus), and the other names the screens cast the device to
 * (scanner.BleDevice, app.lantedor.CanonDevice, PrinterDevice) are its superclasses.
 */
public class BleDevice extends scanner.BleDevice {

    /** The result every scan of this stand-in ends with: no connection to the scanner. */
    public static final int NO_CONNECTION = 84095235;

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

    public BleDevice(@NonNull final HashMap data) {
        super(data);
    }

    /** The device's scan settings report, null when it failed: the DEA scan screen reads it. */
    @Override
    public void notifyScanSettings(@Nullable ScanSettingsHolder settings, int result) {
        capabilities = settings;
        super.notifyScanSettings(settings, result);
    }

    /** Starts a scan with the given settings: 0 once started, else the failure. */
    public int startScanning(ScanSettingsMap params) {
        return NO_CONNECTION;
    }

    /** The result the last scan left, 0 while it runs. */
    public int getScanResult() {
        return NO_CONNECTION;
    }

    /** Goes on with the scan; its pending result reaches the scan listener. */
    public void resumeScan() {
        ScanListener listener = scanListener;
        if (listener != null) {
            listener.onPagesReady(this, NO_CONNECTION, new ArrayList<FileEntry<?>>());
        }
    }
}
