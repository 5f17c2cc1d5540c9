package app.lantedor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import app.document.PrintableFile;
import app.scansettings.ScanSettingsHolder;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CmsListFragment;
import device.PrinterDevice;

/**
 * A business printer found by the search: the device that the scan services report to. Each
 * report goes on to the scan screen in scanFragment when that screen is a ScanUiListener.
 */
public class CanonDevice extends PrinterDevice implements AppletStatusListener {

    /** The scan screen that gets the scan reports; null when none is open. */
    @Nullable
    public CmsListFragment scanFragment;

    /** What the scan screen is told about a scan and its settings. */
    public interface ScanUiListener {
        void onScanStarted(int result);

        void onPageFinished(int pageNumber, int result, @Nullable PrintableFile file);

        void onScanFinished(int result);

        void onScanSettings(@Nullable ScanSettingsHolder settings, int result);

        void onDefaultSettings(@Nullable ScanSettingsHolder settings, int result);

        void onSettingsApplied(int result);

        void onStartPage(int pageNumber, int result);
    }

    public CanonDevice() {
        super();
    }

    public CanonDevice(@NonNull final HashMap data) {
        super(data);
    }

    @Nullable
    private ScanUiListener uiListener() {
        return scanFragment instanceof ScanUiListener ? (ScanUiListener) scanFragment : null;
    }

    /** The result of starting a scan job. */
    public void notifyStartJob(int result) {
        ScanUiListener listener = uiListener();
        if (listener != null) listener.onScanStarted(result);
    }

    /** The scan settings the device supports, null with a failed result. */
    public void notifyScanSettings(@Nullable ScanSettingsHolder settings, int result) {
        ScanUiListener listener = uiListener();
        if (listener != null) listener.onScanSettings(settings, result);
    }

    public void onSupportedSettings(@Nullable ScanSettingsHolder settings, int result) {
        notifyScanSettings(settings, result);
    }

    public void onDefaultSettings(@Nullable ScanSettingsHolder settings, int result) {
        ScanUiListener listener = uiListener();
        if (listener != null) listener.onDefaultSettings(settings, result);
    }

    public void onSettingsApplied(int result) {
        ScanUiListener listener = uiListener();
        if (listener != null) listener.onSettingsApplied(result);
    }

    /** For a PDF job the status check stands in for the settings report. */
    @Override
    public void onStatusChanged(int status) {
        onSettingsApplied(status);
    }

    /** A multifunction device is one that also scans. */
    public boolean isMultiFunction() {
        return "1".equals(getScanSupportType());
    }
}
