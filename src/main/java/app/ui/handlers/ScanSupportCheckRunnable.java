/*
 * Runs on the main thread after a device update and decides whether the selected printer can be
 * used. It calls showGallery first. Then the presenter either receives the selected printer or an
 * alert is shown with one of two messages.
 */
package app.ui.handlers;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class ScanSupportCheckRunnable implements Runnable {
    public final SearchPrinterUpdaterListener updater;
    public final CNMLDevice device;
    public final int jobType;
    public final int resultCode;
    public ScanSupportCheckRunnable(SearchPrinterUpdaterListener updater, CNMLDevice device, int jobType, int resultCode) {
        this.updater = updater;
        this.device = device;
        this.jobType = jobType;
        this.resultCode = resultCode;
    }
    @Override
    public final void run() {
        SearchPrinterUpdaterListener updater = this.updater;
        updater.activity.showGallery();
        CNMLDevice device = this.device;
        String wsdScanSupportType = device.getWSDScanSupportType();
        // scanUsable below is 1 when jobType is 3, when the WSD type is "1", or when WebDAV scan
        // is supported with a MEAP status other than "3"; for example, jobType 0, WSD "2" and no
        // WebDAV give 0. printUsable is 1 only for result codes 3 and 0.
        int messageId = 0;
        // non-zero when the scan side of the device is usable
        int scanUsable = jobType != 3 && !"1".equals(wsdScanSupportType)
                && (!device.isWebDAVScanSupport() || "3".equals(device.getMeapAppletStatusType())) ? 0 : 1;
        int resultCode = this.resultCode;
        int printUsable = (resultCode == 3 || resultCode == 0) ? 1 : 0;
        SearchPrinterActivity activity = updater.activity;
        if (scanUsable != 0 && printUsable != 0) {
            activity.presenter.onDeviceSelected(activity.getSelectedPrinter());
            return;
        }
        // The scan_support_check_runnable_incompatible_firm message is chosen only when the WSD
        // type is "2" and WebDAV scan is unsupported.
        if ("1".equals(wsdScanSupportType) || device.isWebDAVScanSupport() || !"2".equals(wsdScanSupportType)) {
            messageId = R.string.scan_support_check_runnable_message;
        } else {
            messageId = R.string.scan_support_check_runnable_incompatible_firm;
        }
        updater.activity.showSelectDeviceAlert(messageId);
    }
}
