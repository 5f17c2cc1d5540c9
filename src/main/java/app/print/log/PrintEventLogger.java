/*
 * Records analytics for a finished print job by advancing local feature counters through
 * PrintHelper and filling a Bundle of event parameters for AnalyticsLogger. The result code picks
 * the path. A success with settings counts the print, the sheet count and file type, paper size,
 * job mode, user management, copies, feeder, color, duplex, staple, n-up and resolution, then logs
 * "ep_print_2". Result 2 logs a cancel, and every other case logs an error. The method calls
 * PrintHelper.release() before it returns, including on the early return taken when the sheet
 * count comes out as zero.
 */
package app.print.log;

import print.ui.DialogUtils;

import app.cpc.ContentsDownloadRequest;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.cnml.image.type.CNMLImageInfoKey;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingNumberUpType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingOutputPartitionType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingReversePrintType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingStapleType;

import print.job.PrintJobQueue;
import printsettings.GeniePrintSetting;
import app.analytics.AnalyticsLogger;
import app.analytics.PrinterLabels;
import app.printer4.PrintHelper;
import app.printpreview2.PrintJobState;
import app.print3.FeatureKey;

public final class PrintEventLogger {

    /**
     * Counts the used print features and logs the print result as an analytics event.
     *
     * @param printJobQueue queue holding the printed job, used to get the file type.
     * @param setting print settings of the job.
     * @param countExt whether the external (shared) feature counters are also counted.
     * @param result print result: 0 = success, 2 = cancelled, anything else = error.
     * @param downloadRequest printed contents, may be null.
     */
    public static void logPrintEvent(
            @Nullable PrintJobQueue printJobQueue,
            @Nullable GeniePrintSetting setting,
            boolean countExt,
            int result,
            ContentsDownloadRequest downloadRequest) {

        // Default Printer Name.
        CNMLDevice d = CNMLDeviceManager.getDefaultDevice();
        // Falls back to "" when there is no default device or it has no model name, so
        // printer_name is always present. The same name is also passed to the cancel and error
        // events.
        String printerName = (d != null && d.getModelName() != null) ? d.getModelName() : "";
        Bundle bundle = new Bundle();
        bundle.putString("printer_name", printerName);

        // Success needs both result 0 and a non-null setting. Result 0 with a null setting is not
        // 2, so it falls to the error branch and counts PRINT_ERROR.
        if (result == 0 && setting != null) {
            // Success
            PrintHelper.printWithDefault(FeatureKey.PRINT_TIMES);

            // The sheet count and file type are worked out only when the queue has a job at index
            // 1. Otherwise the event is still logged, just without file_type, print_count and
            // launch_mode.
            if(null != printJobQueue
                    && printJobQueue.getJob(1) != null){

                // Zero here means unknown. Any zero met on the way (range, n-up or copies) makes
                // printCount zero, which ends the method early below.
                int printCount = 0;
                int startPage = 0;
                int endPage   = 0;
                int nup       = 0;

                // A missing or non-numeric value makes parseInt throw, and the catch leaves 0,
                // which then fails the range check below.
                try { startPage = Integer.parseInt(setting.getValue("PrintRangeFrom")); } catch (Exception e) {}
                try { endPage   = Integer.parseInt(setting.getValue("PrintRangeTo"));   } catch (Exception e) {}

                // Example: range 3 to 10 gives 8 pages; at 2-up that is 8/2 = 4 sheets, and with 3
                // copies print_count becomes 12. A 3-page range at 2-up gives 3/2 = 1, plus 1 for
                // the remainder, so 2 sheets.
                if(startPage != 0 && endPage != 0 && startPage <= endPage) {
                    int pages = endPage - startPage + 1;
                    String numberUpInDocument = setting.getValue("NumberUpInDocument");
                    if (numberUpInDocument != null) {
                        // nup is whatever toInt returns for the setting string. A zero result sets
                        // the count to 0 instead of dividing by zero.
                        nup = CNMLPrintSettingNumberUpType.toInt(numberUpInDocument);
                        if (nup != 0) {
                            // Sheets needed, rounded up.
                            printCount = pages / nup;
                            if (pages % nup > 0) printCount++;
                        } else printCount = 0;
                    } else printCount = 0;
                    if (printCount != 0) {
                        int copies = 0;
                        // Copies are parsed the same way as the range; an unparsable value or 0
                        // copies turns the whole count to 0.
                        try { copies = Integer.parseInt(setting.getValue("Copies")); } catch (Exception e) {}
                        if (copies != 0) printCount *= copies;
                        else printCount = 0;
                    }
                } else printCount = 0;

                // Content types.
                if (printCount == 0) {
                    // A zero count stops the method here after releasing, so no further counters
                    // are advanced and no ep_print_2 event is sent for this success, although
                    // PRINT_TIMES was already counted above.
                    PrintHelper.release();
                    return;
                }
                // The file type defaults to 0 when the job has no image info, and getIntValue is
                // given 0 as the fallback when key 7 is absent.
                SparseArray<Object> info = printJobQueue.getJob(1).imageInfo;
                // Key 7 holds the file type.
                int type = (info != null)
                        ? CNMLImageInfoKey.getIntValue(info, 7, 0)
                        : 0;
                FeatureKey main = null;
                FeatureKey ext = null;
                // Stays "app" unless countExt is set and the file type is recognised, in which
                // case it becomes "share".
                String launch_mode = "app";

                // Images are checked first, and office files and PDFs both report as "document".
                // Any other type leaves main and ext null, so no per-type counter advances and
                // file_type is omitted, but print_count and launch_mode are still added.
                if(CNMLFileUtil.isImage(type)) {
                    bundle.putString( "file_type", "photo");
                    main = FeatureKey.PHOTO_PRINT;
                    if(countExt) {
                        ext = FeatureKey.EXT_PHOTO_PRINT;
                        launch_mode = "share";
                    }
                } else if(CNMLFileUtil.isOffice(type) || CNMLFileUtil.isPdf(type)) {
                    bundle.putString( "file_type", "document");
                    main = FeatureKey.DOCUMENT_PRINT;
                    if(countExt) {
                        ext = FeatureKey.EXT_DOCUMENT_PRINT;
                        launch_mode = "share";
                    }
                }

                // These counters advance by the full sheet count (sheets times copies), not by one
                // per job.
                if(main != null) PrintHelper.printCopiesWithDefault(main, printCount);
                if(ext != null) PrintHelper.printCopiesWithDefault(ext, printCount);
                bundle.putInt(    "print_count", printCount);
                bundle.putString( "launch_mode", launch_mode);
            }

            // Printer type
            CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
            String model = "";
            if(device != null && device.getModelName() != null){
                model = device.getModelName();
            }
            String connection;
            connection = PrinterLabels.getDeviceConnectionType(device);
            bundle.putString("connection_type", connection);

            // PDF Direct Print.
            if(PrintJobState.instance.getPdfDirectMode() == 1){
                bundle.putString( "pdf_direct", "on");
            }else{
                bundle.putString( "pdf_direct", "off");
            }

            // Media PL
            PrintHelper.printWithDefault(FeatureKey.MEDIA_PL);

            // Paper size
            String pageSize = setting.getValue("PageSize");
            // Each known paper name maps to one size counter. "Ledger" and "11x17" share
            // SIZE_11X17, and a null or unlisted size advances no counter.
            FeatureKey sizeFeatureKey = null;
            String printModel = "";
            CNMLDevice currentDevice = CNMLDeviceManager.getDefaultDevice();
            if(currentDevice != null && currentDevice.getModelName() != null)
                printModel = currentDevice.getModelName();
            if(pageSize != null){
                if(pageSize.equals("A5")){
                    sizeFeatureKey = FeatureKey.SIZE_A5;
                }else if(pageSize.equals("A6")){
                    sizeFeatureKey = FeatureKey.SIZE_A6;
                }else if(pageSize.equals("A4")){
                    sizeFeatureKey = FeatureKey.SIZE_A4;
                }else if(pageSize.equals("A3")){
                    sizeFeatureKey = FeatureKey.SIZE_A3;
                }else if(pageSize.equals("B5")){
                    sizeFeatureKey = FeatureKey.SIZE_B5;
                }else if(pageSize.equals("B4")){
                    sizeFeatureKey = FeatureKey.SIZE_B4;
                }else if(pageSize.equals("Ledger")){
                    sizeFeatureKey = FeatureKey.SIZE_11X17;
                }else if(pageSize.equals("11x17")){
                    sizeFeatureKey = FeatureKey.SIZE_11X17;
                }else if(pageSize.equals("Letter")){
                    sizeFeatureKey = FeatureKey.SIZE_LTR;
                }else if(pageSize.equals("Legal")){
                    sizeFeatureKey = FeatureKey.SIZE_LEGAL;
                }else if(pageSize.equals("Postcard")){
                    sizeFeatureKey = FeatureKey.SIZE_HAGAKI;
                }else if(pageSize.equals("5x7")){
                    sizeFeatureKey = FeatureKey.SIZE_5X7;
                }else if(pageSize.equals("cardstock46")){
                    sizeFeatureKey = FeatureKey.SIZE_KG;
                }
            }
            if(null != sizeFeatureKey){
                PrintHelper.printWithDefault(sizeFeatureKey);
            }
            // Paper size name
            String media_size = PrinterLabels.getPaperSizeName(pageSize);
            if(media_size != null) {
                bundle.putString("media_size", media_size);
            }

            // job exec mode
            FeatureKey jobExecModeKey = null;
            // Only "Secured" and "Store" have counters. "Print" gets no counter but is still
            // reported below as print_type "normal", and any other value sets neither.
            String jobExecMode = setting.getValue("JobExecMode");
            if(jobExecMode != null){
                if(jobExecMode.equals("Secured")){
                    jobExecModeKey = FeatureKey.SECURE_PRINT_TIMES;
                }else if(jobExecMode.equals("Store")){
                    jobExecModeKey = FeatureKey.BOX_PRINT_TIMES;
                }
            }
            if(null != jobExecModeKey){
                PrintHelper.printWithDefault(jobExecModeKey);
            }
            // print_type
            String printType = null;
            // The same job mode string is matched a second time, this time for the event label
            // rather than the counter.
            if(jobExecMode != null) {
                switch(jobExecMode) {
                    case "Secured":
                        printType = "secure";
                        break;
                    case "Print":
                        printType = "normal";
                        break;
                    case "Store":
                        printType = "box";
                        break;
                    default:
                        break;
                }
            }
            if(printType != null) {
                bundle.putString("print_type", printType);
            }

            // User and Dept
            FeatureKey meBoxTypeKey = null;
            // "ManagementJobAccount" and "ManagementUserAuthentication" advance their counters.
            // "ManagementOff" advances nothing but is still reported as "off", and an unknown mode
            // produces neither a counter nor a label.
            String mgmtMode = setting.getValue("UserManagement");
            if(mgmtMode != null){
                switch (mgmtMode){
                    case "ManagementJobAccount":
                        meBoxTypeKey = FeatureKey.DPT_ID_PRINT_TIMES;
                        break;
                    case "ManagementUserAuthentication":
                        meBoxTypeKey = FeatureKey.USER_AUTHENTICATION_PRINT_TIMES;
                        break;
                    case "ManagementOff":
                        meBoxTypeKey = null;
                        break;
                    default:
                        break;
                }
            }
            if(meBoxTypeKey != null){
                PrintHelper.printWithDefault(meBoxTypeKey);
            }
            // user_management
            String userManagement = null;
            if(mgmtMode != null) {
                switch(mgmtMode) {
                    case "ManagementJobAccount":
                        userManagement = "dpt";
                        break;
                    case "ManagementUserAuthentication":
                        userManagement = "user";
                        break;
                    case "ManagementOff":
                        userManagement = "off";
                        break;
                    default:
                        break;
                }
            }
            if(userManagement != null) {
                bundle.putString("user_management", userManagement);
            }

            // Copies
            int copies = 0;
            // Copies are parsed again, separately from the sheet count above, and an unparsable
            // value gives 0. The thresholds add up, so 10 or more copies advance both COPIES10 and
            // COPIES2; copy_count is always put, even when it is 0.
            try { copies = Integer.parseInt(setting.getValue("Copies")); } catch (Exception e) {}
            if(copies >= 10){
                PrintHelper.printWithDefault(FeatureKey.COPIES10);
            }
            if(copies >= 2){
                PrintHelper.printWithDefault(FeatureKey.COPIES2);
            }
            bundle.putInt("copy_count", copies);

            // Paper Feed
            FeatureKey paperFeedKey = null;
            // The feeder values "Auto", "Manual" and "Cas1" to "Cas4" each map to one counter here
            // and to one label in the switch below. Any other value, or null, sets neither.
            String inputSlot = setting.getValue("InputSlot");
            currentDevice = CNMLDeviceManager.getDefaultDevice();
            printModel = "";
            if(currentDevice != null && currentDevice.getModelName() != null)
                printModel = currentDevice.getModelName();

            if(inputSlot != null){
                switch (inputSlot){
                    case "Auto":
                        paperFeedKey = FeatureKey.PAPER_FEED_AUTO;
                        break;
                    case "Manual":
                        paperFeedKey = FeatureKey.PAPER_FEED_MANUAL;
                        break;
                    case "Cas1":
                        paperFeedKey = FeatureKey.PAPER_FEED_DRAWER1;
                        break;
                    case "Cas2":
                        paperFeedKey = FeatureKey.PAPER_FEED_DRAWER2;
                        break;
                    case "Cas3":
                        paperFeedKey = FeatureKey.PAPER_FEED_DRAWER3;
                        break;
                    case "Cas4":
                        paperFeedKey = FeatureKey.PAPER_FEED_DRAWER4;
                        break;
                    default:
                        break;
                }
            }
            if(null != paperFeedKey) {
                PrintHelper.printWithDefault(paperFeedKey);
            }
            // feeder
            String feeder = null;
            if(inputSlot != null) {
                switch(inputSlot) {
                    case "Auto":
                        feeder = "auto";
                        break;
                    case "Manual":
                        feeder = "manual";
                        break;
                    case "Cas1":
                        feeder = "drawer1";
                        break;
                    case "Cas2":
                        feeder = "drawer2";
                        break;
                    case "Cas3":
                        feeder = "drawer3";
                        break;
                    case "Cas4":
                        feeder = "drawer4";
                        break;
                    default:
                        break;
                }
            }
            if(feeder != null) {
                bundle.putString("feeder", feeder);
            }

            // Output color
            FeatureKey colorModeKey = null;
            // Only "AutoColor", "Color" and "Mono" are recognised. Each gets a counter here and a
            // color_mode label below, and any other value leaves color_mode out of the event.
            String colorMode = setting.getValue("ColorMode");
            currentDevice = CNMLDeviceManager.getDefaultDevice();
            printModel = "";
            if(currentDevice != null && currentDevice.getModelName() != null)
                printModel = currentDevice.getModelName();

            if(colorMode != null){
                switch (colorMode){
                    case "AutoColor":
                        colorModeKey = FeatureKey.COLOR_AUTO;
                        break;
                    case "Color":
                        colorModeKey = FeatureKey.COLOR_COLOR;
                        break;
                    case "Mono":
                        colorModeKey = FeatureKey.COLOR_MONO;
                        break;
                    default:
                        break;
                }
            }
            if(null != colorModeKey){
                PrintHelper.printWithDefault(colorModeKey);
            }
            // color_mode
            String color_mode = null;
            if(colorMode != null) {
                switch (colorMode) {
                    case "Color":
                        color_mode = "color";
                        break;
                    case "Mono":
                        color_mode = "mono";
                        break;
                    case "AutoColor":
                        color_mode = "auto";
                        break;
                    default:
                        break;
                }
            }
            if(color_mode != null) {
                bundle.putString("color_mode", color_mode);
            }

            // Duplex
            String duplex = setting.getValue("Duplex");
            // Either duplex edge counts as on. A null or any other value reports "off" and
            // advances no counter.
            if("DuplexLongEdge".equals(duplex) || "DuplexShortEdge".equals(duplex)) {
                PrintHelper.printWithDefault(FeatureKey.DUPLEX_PRINT_TIMES);
                bundle.putString("duplex", "on");
            } else {
                bundle.putString("duplex", "off");
            }

            // Staple
            String staple = setting.getValue("Staple");
            // Calling equals on the library constant means a null staple value simply falls
            // through to "off". Normal stapling and stapleless each have their own counter.
            if(CNMLPrintSettingStapleType.TRUE.equals(staple)){
                PrintHelper.printWithDefault(FeatureKey.STAPLE_PRINT_TIMES);
                bundle.putString("staple", "normal");
            }else if(CNMLPrintSettingStapleType.STAPLELESS.equals(staple)){
                PrintHelper.printWithDefault(FeatureKey.STAPLE_ECO_PRINT_TIMES);
                bundle.putString("staple", "eco");
            } else {
                bundle.putString("staple", "off");
            }

            // N in 1
            String numberUpInDocument = setting.getValue("NumberUpInDocument");
            // Only 2-up has a counter. Unlike duplex and staple, an unmatched or null value leaves
            // n_up out of the event entirely.
            if("1UP".equals(numberUpInDocument)) {
                bundle.putString("n_up", "1in1");
            } else if("2UP".equals(numberUpInDocument)) {
                PrintHelper.printWithDefault(FeatureKey.TWO_UP_PRINT_TIMES);
                bundle.putString("n_up", "2in1");
            } else if("4UP".equals(numberUpInDocument)) {
                bundle.putString("n_up", "4in1");
            } else if("6UP".equals(numberUpInDocument)) {
                bundle.putString("n_up", "6in1");
            } else if("8UP".equals(numberUpInDocument)) {
                bundle.putString("n_up", "8in1");
            } else if("9UP".equals(numberUpInDocument)) {
                bundle.putString("n_up", "9in1");
            }

            // Resolution
            String res = setting.getValue("Resolution");
            // Resolution only advances a counter when it is exactly "600dpi", and it never adds an
            // event parameter.
            if(("600dpi").equals(res)){
                PrintHelper.printWithDefault(FeatureKey.RES_600_DPI_PRINT_TIMES);
            }

            // Date Print
            String date = setting.getValue("Date");
            // The match is exact and case-sensitive, so only "True" reports on.
            if("True".equals(date)) {
                bundle.putString("date_print", "on");
            } else {
                bundle.putString("date_print", "off");
            }

            // Shiftsort
            String output = setting.getValue("OutputPartition");
            // OFFSET reports "on" and AUTO reports "auto"; null or any other value reports "off".
            if(CNMLPrintSettingOutputPartitionType.OFFSET.equals(output)) {
                bundle.putString("shiftsort", "on");
            } else if(CNMLPrintSettingOutputPartitionType.AUTO.equals(output)) {
                bundle.putString("shiftsort", "auto");
            } else {
                bundle.putString("shiftsort", "off");
            }

            // Reverse Print
            String reverse = setting.getValue("ReversePrint");
            // Same three-way mapping as shiftsort, using the reverse-print constants.
            if(CNMLPrintSettingReversePrintType.TRUE.equals(reverse)) {
                bundle.putString("reverse_print", "on");
            } else if(CNMLPrintSettingReversePrintType.AUTO.equals(reverse)) {
                bundle.putString("reverse_print", "auto");
            } else {
                bundle.putString("reverse_print", "off");
            }

            // Content fields are added only when a download request is given, and is_parts mirrors
            // getEnabled() as the string "true" or "false".
            if (downloadRequest != null) {
                bundle.putString("contents_id", downloadRequest.getContentsId());
                if(downloadRequest.getEnabled()) {
                    bundle.putString("is_parts", "true");
                }else{
                    bundle.putString("is_parts", "false");
                }
                bundle.putString("type", downloadRequest.getContentsType());
            }

            // Sends every parameter gathered above as one event; the counters were already
            // advanced separately as the settings were read.
            AnalyticsLogger.logEvent("ep_print_2", bundle);

        } else if(result == 2) {
            // Cancel
            PrintHelper.printWithDefault(FeatureKey.PRINT_CANCEL);
            // Cancel and error events carry only the printer name, not the bundle built at the
            // start.
            AnalyticsLogger.logEventWithPrinterName("ep_print_cancel", printerName);
        } else {
            // Error
            PrintHelper.printWithDefault(FeatureKey.PRINT_ERROR);
            AnalyticsLogger.logEventWithPrinterName("ep_print_error", printerName);
        }
        // Reached after the success, cancel and error branches; the early return on a zero sheet
        // count calls release itself instead.
        PrintHelper.release();
    }

}
