package app.printpreview2;

import java.util.ArrayList;

import app.print.document.DocumentManager;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import l7.ScreenRouter;
import print.job.PrintJobQueue;
import print.service.CloudAccessHelper;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;

/**
 * The print job's shared state: the printer it goes to and that printer's product-information
 * update time.
 */
public final class PrintJobState {
    public static final PrintJobState instance = new PrintJobState();

    /** The last print ended with an error. */
    public static boolean lastPrintFailed;

    /** The next direct-print cancel is not reported. */
    public static boolean skipCancelReport;

    public CNMLDevice printer;

    public long updateTimestamp;

    /** The job prints a file on this device (isLocal) or one held by the cloud service (isCloud). */
    public boolean isLocal;

    public boolean isCloud;

    /** The print was asked for directly, without the preview. */
    public boolean isDirect;

    /** 0 for images, 1 for PDF, 2-7 for office files. */
    public int documentType;
    public String documentName;
    public boolean isPdf;
    public boolean isOffice;
    public boolean isUnsupportedFile;
    public boolean isUnsupportedImage;
    public boolean isUnsupportedPdf;
    public boolean isPasswordProtected;
    public int pdfStatus;
    public String pdfPassword;
    public boolean isExternalRequest;
    public boolean isCloudConverted;
    public boolean fileSizeAlertShown;
    public int rawWidth;
    public int rawHeight;
    public String lastPreviewMethod;
    public boolean lastPdfDirectPrint;
    public String printRange;
    public ScreenRouter.ScreenType returnFragmentType;
    public ScreenRouter.ScreenType previousFragmentType;
    public ScreenRouter.ScreenType currentPreviewMode;

    /** The pages to show and print: the image files (one queue each), else the rendered document. */
    public static ArrayList getPageList() {
        return isImageFile() ? (ArrayList) CloudAccessHelper.getTempDocumentStore().entries : DocumentManager.getInstance().documents;
    }

    public static boolean hasMultipleDocuments() {
        return getPageList().size() > 1;
    }

    public static boolean isImageFile() {
        return !instance.isDocument();
    }

    /** More than one image is shown. */
    public static boolean isMultiImage() {
        return isImageFile() && hasMultipleDocuments();
    }

    public boolean isDocument() {
        return isPdf || isOffice;
    }

    public boolean isLocalOrCloud() {
        return isLocal || isCloud;
    }

    public boolean isCloudOnly() {
        return isCloud && !isLocal;
    }

    /** 1 when a PDF goes straight to a printer that takes PDF, else 0. */
    public int getPdfDirectMode() {
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        return isPdf && device != null && device.isUsePDFDirectPrint() ? 1 : 0;
    }

    /** The print setting type: 1 for PDF direct, 0 for images. */
    public int getSettingType() {
        return getPdfDirectMode();
    }

    public String getPreviewMethod() {
        GeniePrintSetting setting = SettingsApplier.currentSetting;
        return setting != null ? setting.getValue("PreviewMethod") : null;
    }

    /** Pages across all files. */
    public int getPageCount() {
        int count = 0;
        for (Object queue : getPageList()) {
            if (queue instanceof PrintJobQueue) {
                count += ((PrintJobQueue) queue).getJobCount();
            }
        }
        return count;
    }

    public String getGenieFileName() {
        return documentName;
    }

    public String getPdfPassword() {
        return pdfPassword;
    }

    public void setPdfPassword(String password) {
        pdfPassword = password;
    }

    /** The range as shown: the all-pages text, or "from-to" from the setting. */
    public String getPrintRangeText(CNMLPrintSetting setting, boolean showAll) {
        if (printRange == null || "PrintRangeAll".equals(printRange) || setting == null) {
            return showAll ? MyApplication.getAppContext().getString(R.string.print_preview_fragment_range) : "";
        }
        return setting.getValue("PrintRangeFrom") + "-" + setting.getValue("PrintRangeTo");
    }
}
