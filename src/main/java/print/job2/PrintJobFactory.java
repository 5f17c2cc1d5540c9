/*
 * Checks whether a printer, settings pair and payload suit a large-format print job, and builds a
 * configured PrintJob for them. createSession copies the requested settings into a fresh
 * LfPrintSettings, moves the Roll-Fit and actual-size choices from paperSize into paperSizeKind,
 * and for bins 39 and 40 asks the printer for the loaded roll width. It then copies the print
 * format, capability XML, margins and custom size limits of the requested input bin into the job,
 * keeping 0xFFFFFFFFL and Integer.MAX_VALUE defaults where the capability data is missing or has
 * the wrong length. The returned job is unstarted; computeLayout and start are called on it later.
 */
package print.job2;

import printer.ConfigSender;
import printer.IjPrinter;
import printer.LfPrintSettings;
import print.session.BaseSession;
import print.session.JobPayload;
import print.session.SessionRegistry;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusPrintInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterMarker;

/**
 * 印刷JobSession生成を行う工場クラス
 */
public final class PrintJobFactory implements SessionRegistry.SessionCallback {

    /**
     * Accepts only an IjPrinter with LfPrintSettings; the payload is not inspected, so
     * createSession's cast of payload.value can still fail.
     */
    @Override
    public final boolean isSupported(PrinterDevice d, PrinterMarker s, JobPayload payload) {
        if (d instanceof IjPrinter && s instanceof LfPrintSettings)
            return true;

        return false;
    }

    /**
     * Expects the arguments isSupported accepted and an ArrayList in payload.value; other types
     * throw ClassCastException.
     */
    @Nullable
    @Override
    public final BaseSession createSession(Context context, PrinterDevice d, PrinterMarker s, JobPayload payload) {
        // The casts run before the null check below, so a null device or settings object passes
        // them and leads to a null result.
        IjPrinter printer = (IjPrinter) d;

        LfPrintSettings requested = (LfPrintSettings) s;

        ArrayList data = (ArrayList) payload.value;

        PrintJob job = null;

        if (printer != null && s != null) {
            // An empty page list or a copy count of zero or less yields no job rather than an
            // error.
            if (data.size() == 0) {
                return null;
            }
            if (requested.copies <= 0) {
                return null;
            }

            job = new PrintJob();
            // 0xFFFFFFFFL stands for no reported limit; these stay unless the bin supplies exactly
            // two custom heights and widths.
            job.customPaperHeightMin = 0xFFFFFFFFL;
            job.customPaperHeightMax = 0xFFFFFFFFL;
            job.customPaperWidthMin = 0xFFFFFFFFL;
            job.customPaperWidthMax = 0xFFFFFFFFL;
            job.marginBorder = new long[]{0xFFFFFFFFL, 0xFFFFFFFFL, 0xFFFFFFFFL, 0xFFFFFFFFL};
            job.marginBorderless = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
            job.started = false;
            job.hasPrintRotate = false;
            job.hasAutoRotate = false;
            job.context = context;
            job.printerAddress = printer.getIpAddress();
            job.protocol = printer.getProtocolPrinting();
            job.pageCount = data.size();

            // The print-rotate flag follows the printer's job-copies capability, and auto-rotate
            // follows its hard disk capability.
            if (printer.hasJobCopies()) {
                job.hasPrintRotate = true;
            } else {
                job.hasPrintRotate = false;
            }
            job.hasAutoRotate = printer.hasHdd();

            LfPrintSettings source = (LfPrintSettings) s;
            // A new object is filled so later layout writes do not touch the caller's settings.
            LfPrintSettings jobSettings = new LfPrintSettings();
            // default values
            jobSettings.copies = 1;
            jobSettings.paperSize = -1;
            jobSettings.paperOrientation = -1;
            jobSettings.customPaperWidth = -1;
            jobSettings.customPaperHeight = -1;
            jobSettings.border = -1;
            jobSettings.mediaType = -1;
            jobSettings.color = 65535;
            jobSettings.inputBin = -1;
            jobSettings.rotateManual = 2;
            jobSettings.fitPage = -1;
            jobSettings.quality = 1;
            jobSettings.rollFit = -1;
            jobSettings.duplexPrint = 65535;
            jobSettings.sharpness = 65535;
            jobSettings.cutMode = 65535;
            jobSettings.paperLength = 4294967295L;
            jobSettings.saveRollPaper = 65535;
            jobSettings.printCenter = 65535;
            jobSettings.dryingTime = 65535;
            jobSettings.vacuumStrength = 65535;
            jobSettings.edgeCutting = 65535;
            jobSettings.postProcessing = 65535;
            jobSettings.autoRotate = true;
            jobSettings.printAreaLeft = 0;
            jobSettings.printAreaTop = 0;
            jobSettings.printAreaWidth = 0;
            jobSettings.printAreaHeight = 0;
            jobSettings.rollPaperWidth = 0L;
            jobSettings.rotation = 65535;
            jobSettings.layoutMode = 1;
            jobSettings.paperSizeKind = 0;
            // values taken over from the requested settings (autoRotate keeps its default)
            jobSettings.copies = source.copies;
            jobSettings.paperSize = source.paperSize;
            jobSettings.paperOrientation = source.paperOrientation;
            jobSettings.customPaperWidth = source.customPaperWidth;
            jobSettings.customPaperHeight = source.customPaperHeight;
            jobSettings.border = source.border;
            jobSettings.mediaType = source.mediaType;
            jobSettings.color = source.color;
            jobSettings.inputBin = source.inputBin;
            jobSettings.rotateManual = source.rotateManual;
            jobSettings.fitPage = source.fitPage;
            jobSettings.quality = source.quality;
            jobSettings.rollFit = source.rollFit;
            jobSettings.saveRollPaper = source.saveRollPaper;
            jobSettings.printCenter = source.printCenter;
            jobSettings.dryingTime = source.dryingTime;
            jobSettings.vacuumStrength = source.vacuumStrength;
            jobSettings.edgeCutting = source.edgeCutting;
            jobSettings.postProcessing = source.postProcessing;
            jobSettings.printAreaLeft = source.printAreaLeft;
            jobSettings.printAreaTop = source.printAreaTop;
            jobSettings.printAreaWidth = source.printAreaWidth;
            jobSettings.printAreaHeight = source.printAreaHeight;
            jobSettings.rollPaperWidth = source.rollPaperWidth;
            jobSettings.paperSizeKind = source.paperSizeKind;
            jobSettings.layoutMode = source.layoutMode;
            jobSettings.duplexPrint = source.duplexPrint;
            jobSettings.sharpness = source.sharpness;
            jobSettings.cutMode = source.cutMode;
            jobSettings.rotation = source.rotation;
            jobSettings.paperLength = source.paperLength;

            // roll fit and actual size keep their selection in paperSizeKind
            if (jobSettings.paperSize == 61439 || jobSettings.paperSize == 61438) {
                jobSettings.paperSizeKind = jobSettings.paperSize;
                jobSettings.paperSize = 81;
            }

            // read the current roll paper width of the selected input bin
            if (jobSettings.inputBin == 39 || jobSettings.inputBin == 40) {
                int intIdx = 0;
                // Linear search by bin id; the loop ends with intIdx equal to the array length
                // when no bin matches.
                for (intIdx = 0; intIdx < printer.getCapPrint().inputbininfo.length; intIdx++) {
                    if (printer.getCapPrint().inputbininfo[intIdx].getInputbinid() == jobSettings.inputBin) break;
                }
                // If no matching bin is found, intIdx equals inputbininfo.length.
                if (intIdx != printer.getCapPrint().inputbininfo.length) {
                    long autoRollPaperSpecifiedWidth = 0;
                    int autoRollPaperId = printer.getCapPrint().inputbininfo[intIdx].getInputbin();
                    // Queries the printer's live status over its status protocol; statusInfo is
                    // read directly after fetchStatus returns.
                    ConfigSender telePrinter = new ConfigSender(printer.getIpAddress(), printer.getProtocolGettingStatus(), -1);
                    telePrinter.fetchStatus();
                    CLSSStatusPrintInfo telePrinterStatusInfo = telePrinter.statusInfo;

                    if (telePrinterStatusInfo == null || telePrinterStatusInfo.bininfo_number == null) {
                        autoRollPaperSpecifiedWidth = 0L;
                    } else {
                        intIdx = 0;
                        while (intIdx < telePrinterStatusInfo.bininfo_number.length && telePrinterStatusInfo.bininfo_number[intIdx] != autoRollPaperId) intIdx++;
                        if (intIdx != telePrinterStatusInfo.bininfo_number.length) {
                            autoRollPaperSpecifiedWidth = telePrinterStatusInfo.bininfo_current_papersize_width[intIdx];
                        } else { // Set to 0 for not found.
                            autoRollPaperSpecifiedWidth = 0L;
                        }
                    }

                    // overwrite the default roll paper width
                    if (autoRollPaperSpecifiedWidth > 0L) {
                        jobSettings.rollPaperWidth = autoRollPaperSpecifiedWidth;
                    }
                }
            }

            job.settings = jobSettings;
            job.papers = data;
            job.printFormat = printer.getPrintFormat();
            job.capPrintXml = printer.getXmlCapPrint();
            job.hostEnvironment = printer.getHostEnvironment();

            // Margins are taken only when exactly four values are present; otherwise the defaults
            // set above stay in the job.
            int binIndex = printer.findInputBinIndex(requested);
            long[] marginBorder = printer.getCapPrint().inputbininfo[binIndex].getMargin_border();
            if (marginBorder != null && marginBorder.length == 4) {
                job.marginBorder = marginBorder;
            }
            int[] marginBorderless = printer.getCapPrint().inputbininfo[binIndex].getMargin_borderless();
            if (marginBorderless != null && marginBorderless.length == 4) {
                job.marginBorderless = marginBorderless;
            }
            // Any table value other than 2 is stored as 0.
            job.binInfoSetMode = printer.getBinInfoSetTable() == 2 ? 2 : 0;
            job.hasSetTimeCommand = printer.getSetTimeCommandCapability() == 2;
            job.nextPageCommand = printer.getNextPageCommandCapability();

            // Same lookup as binIndex; the custom ranges come from the bin matching the requested
            // settings.
            int customBinIndex = printer.findInputBinIndex(requested);
            if (printer.getCapPrint().inputbininfo[customBinIndex].getPapersize_custom_height() != null
                    && printer.getCapPrint().inputbininfo[customBinIndex].getPapersize_custom_width() != null
                    && printer.getCapPrint().inputbininfo[customBinIndex].getPapersize_custom_height().length == 2
                    && printer.getCapPrint().inputbininfo[customBinIndex].getPapersize_custom_width().length == 2) {
                // Index 0 is used as the minimum and index 1 as the maximum for both height and
                // width.
                long aHeight = printer.getCapPrint().inputbininfo[customBinIndex].getPapersize_custom_height()[0];
                long bHeight = printer.getCapPrint().inputbininfo[customBinIndex].getPapersize_custom_height()[1];
                long aWidth = printer.getCapPrint().inputbininfo[customBinIndex].getPapersize_custom_width()[0];
                long bWidth = printer.getCapPrint().inputbininfo[customBinIndex].getPapersize_custom_width()[1];
                job.customPaperHeightMin = aHeight;
                job.customPaperHeightMax = bHeight;
                job.customPaperWidthMin = aWidth;
                job.customPaperWidthMax = bWidth;
            }

            // 2000 when the printer reports host application 2000, otherwise 65535.
            job.hostAppFlag = printer.hasHostApplication(2000) ? 2000 : 65535;
        }

        // Null when the device or settings object was null, or when the page list or copy count
        // was rejected.
        return job;
    }

}
