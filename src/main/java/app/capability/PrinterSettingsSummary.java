/*
 * Builds the title and value rows for the printer settings screen, and opens the printer's Remote
 * UI certificate page in an external browser. For image print, document print or scan,
 * buildSettingsList reads the current values from a PrinterDevice and turns them into labels using
 * Android resources and the printer's option helpers. The two methods share no fields and need no
 * call order, but both write back to the printer. openRemoteUi sets the guide flag and hands the
 * printer to the registrar. buildSettingsList resets out-of-range copy counts and book scan sizes,
 * and records which list the book scan size was read from.
 */
package app.capability;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import printer.IjPrinter;
import printer.registration.PrinterRegistrar;
import resource.ListResources;
import printer.PrinterSetting;

/**
 * Builder for printer setting list items displayed on the printer settings screen,
 * and launcher of the printer's Remote UI certificate page.
 */
public final class PrinterSettingsSummary implements PrinterDevice.FunctionModule {

    // ────────────────────────────────────────────────────────────────
    //  JumpToRemoteUI
    // ────────────────────────────────────────────────────────────────

    /**
     * Open the Remote UI certificate download page of the printer in a browser.
     *
     * @param printer          the currently-selected printer device
     * @param activity         the printer connect activity
     * @param globalFunctionSc receives the printer after the guide flag is set
     * @return {@code true} if the page is being opened,
     *         {@code false} if not supported or already in progress
     */
    public static boolean openRemoteUi(
            PrinterDevice printer,
            PrinterConnectActivity activity,
            @NonNull PrinterRegistrar globalFunctionSc) {
        // WebView cannot support HTTPS only
        if (printer.getShowableWebviewSupport()) {
            // When the printer reports showable WebView support, nothing is built or changed and
            // the caller gets false.
            return false;
        }

        // Already guiding to the certificate download page, do nothing
        if (printer.isGuideToDownloadCertificatePage()) {
            // The flag set further down makes this a one-shot call. While the flag is true, later
            // calls return false without reopening the page, and nothing in this method clears it
            // again.
            return false;
        }

        // Fetches the URL part with index 7, which is appended after the host root below.
        String certificateUrl = printer.getRemoteUiUrlParts(7);

        if (certificateUrl == null) {
            // Returning here, before the flag is set, leaves the printer untouched, so a later
            // call can try again.
            return false;
        }

        // The flag is set before connect runs, so the registrar receives a printer that already
        // carries it.
        printer.setGuideToDownloadCertificatePage(true);

        globalFunctionSc.connect(printer);

        String url = "http://" + printer.getIpAddress() + "/";
        Uri uri = Uri.parse(url.concat(certificateUrl));

        // The intent launch and any error dialog are posted to the activity's UI thread, and the
        // method returns without waiting. A true result therefore means the launch was queued, not
        // that a browser actually opened.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // If no activity can handle the intent, the user sees a dialog instead. The
                    // guide flag stays true in that case too, so later calls still return false.
                    activity.openIntent(intent, "LaunchBrowser");
                } catch (ActivityNotFoundException e) {
                    // No browser available
                    new AlertDialogBuilder(activity)
                            .setMessage(R.string.dialog_state_runnable_message)
                            .setPositiveButton(R.string.dialog_ok, null)
                            .show();
                }
            }
        });
        // Reached only when the page URL was built and the flag was set.
        return true;
    }

    // ──────────────────────────────────────────────────────────────
    //  BuildSettingsList
    // ──────────────────────────────────────────────────────────────

    /**
     * Build a printer setting summary list.
     *
     * @param printer the printer device model
     * @param context context for resource access
     * @param setListId 1=image print, 2=document print, 3=scan
     * @param withPaperSize passed on when building the document paper size options
     * @param withMediaType include the optional document print settings
     * @return list of printer settings for display, or {@code null} for an
     *         unknown list id or a scan list without a printer
     */
    public ArrayList buildSettingsList(
            PrinterDevice printer,
            Context context,
            int setListId,
            boolean withPaperSize,
            boolean withMediaType) {

        // Stays null for any id other than 1 or 2, and for id 3 with a null printer, so the caller
        // gets null. Ids 1 and 2 call methods on printer without a null check, so they need a
        // non-null printer.
        ArrayList settingList = null;

        // ---- Image print settings (setListId == 1) ----
        if (setListId == 1) {
            // Rows are added in display order. Each row is a PrinterSetting of a title and a value
            // string.
            settingList = new ArrayList<>();
            // The auto/manual label array must hold exactly two entries: index 0 is shown in auto
            // mode and index 1 in manual mode. Any other length throws before a single row is
            // built.
            String[] defStrings = context.getResources().getStringArray(R.array.printer_settings_auto_manual_labels);
            if (defStrings.length != 2) {
                throw new RuntimeException("Invalid strings");
            }

            // A copy count outside 1 to 100 is written back to the printer as 1 before it is
            // shown. For example, a stored 0 or 150 appears as 1 and stays 1 afterwards.
            if (printer.getImgPrintCopies() <= 0 || printer.getImgPrintCopies() > 100) {
                printer.setImgPrintCopies(1);
            }

            // Only the value 1 selects the detailed auto rows. Every other value goes to the
            // manual branch, which shows just the copies row and the mode row.
            if (printer.getImgPrintAutoSetting() == 1) {
                // Copies
                settingList.add(new PrinterSetting(
                        context.getString(R.string.printer_settings_summary_text_5fe),
                        context.getString(R.string.printer_settings_summary_text_600,
                                printer.getImgPrintCopies())));

                // In auto mode, a printer that is neither an IjCsPrinterExtension nor an IjPrinter
                // gets the copies row only.
                if (printer instanceof IjCsPrinterExtension) {
                    // The mode row, showing the auto label, appears here only when the bin info
                    // table equals 2.
                    if (printer.getBinInfoSetTable() == 2) {
                        settingList.add(new PrinterSetting(
                                context.getString(R.string.printer_settings_summary_text_5fd),
                                defStrings[0]));
                    }

                    IjCsPrinterExtension ijExt = (IjCsPrinterExtension) printer;

                    // All choices in the image list are fetched with true.
                    IjCsPrinterExtension.PrintSettingChoice choiceIndex0 =
                            ijExt.getAvailablePrintSettings(context, 0, true);
                    IjCsPrinterExtension.PrintSettingChoice choiceIndex1 =
                            ijExt.getAvailablePrintSettings(context, 1, true);
                    IjCsPrinterExtension.PrintSettingChoice choiceIndex2 =
                            ijExt.getAvailablePrintSettings(context, 2, true);
                    IjCsPrinterExtension.PrintSettingChoice choiceIndex3 =
                            ijExt.getAvailablePrintSettings(context, 3, true);
                    IjCsPrinterExtension.PrintSettingChoice choiceIndex11 =
                            ijExt.getAvailablePrintSettings(context, 11, true);
                    IjCsPrinterExtension.PrintSettingChoice choiceIndex12 =
                            ijExt.getAvailablePrintSettings(context, 12, true);
                    IjCsPrinterExtension.PrintSettingChoice choiceIndex14 =
                            ijExt.getAvailablePrintSettings(context, 14, true);

                    // Choices 0, 1 and 2 always get a row, with "error" as the value when a choice
                    // is missing. Choices 14, 3, 11 and 12 get a row only when present, in that
                    // order, so 14 comes before 3 even though 3 is fetched first.
                    settingList.add(new PrinterSetting(
                            context.getString(R.string.printer_settings_summary_text_610),
                            (choiceIndex0 != null)
                                    ? choiceIndex0.getSelectedDisplayName()
                                    : "error"));
                    settingList.add(new PrinterSetting(
                            context.getString(R.string.printer_settings_summary_text_611),
                            (choiceIndex1 != null)
                                    ? choiceIndex1.getSelectedDisplayName()
                                    : "error"));
                    settingList.add(new PrinterSetting(
                            context.getString(R.string.printer_settings_summary_text_612),
                            (choiceIndex2 != null)
                                    ? choiceIndex2.getSelectedDisplayName()
                                    : "error"));
                    if (choiceIndex14 != null) {
                        settingList.add(new PrinterSetting(
                                context.getString(R.string.printer_settings_summary_text_60e),
                                choiceIndex14.getSelectedDisplayName()));
                    }
                    if (choiceIndex3 != null) {
                        settingList.add(new PrinterSetting(
                                context.getString(R.string.printer_settings_summary_text_605),
                                choiceIndex3.getSelectedDisplayName()));
                    }
                    if (choiceIndex11 != null) {
                        settingList.add(new PrinterSetting(
                                context.getString(R.string.printer_settings_summary_text_60d),
                                choiceIndex11.getSelectedDisplayName()));
                    }
                    if (choiceIndex12 != null) {
                        settingList.add(new PrinterSetting(
                                context.getString(R.string.printer_settings_summary_text_60f),
                                choiceIndex12.getSelectedDisplayName()));
                    }
                } else if (printer instanceof IjPrinter) {
                    IjPrinter ijPrinter = (IjPrinter) printer;

                    // The rows come out in the order 9, 0, 2, 3, not in fetch order. Options 9, 0
                    // and 2 fall back to "error", while option 3 is dropped when missing.
                    IjPrinter.PrintOption optionIndex0 = ijPrinter.getOptions(context, 0, true);
                    IjPrinter.PrintOption optionIndex2 = ijPrinter.getOptions(context, 2, true);
                    IjPrinter.PrintOption optionIndex3 = ijPrinter.getOptions(context, 3, true);
                    IjPrinter.PrintOption optionIndex9 = ijPrinter.getOptions(context, 9, true);

                    settingList.add(new PrinterSetting(
                            context.getString(R.string.printer_settings_summary_text_60c),
                            (optionIndex9 != null)
                                    ? optionIndex9.getSelectedLabel()
                                    : "error"));
                    settingList.add(new PrinterSetting(
                            context.getString(R.string.printer_settings_summary_text_609),
                            (optionIndex0 != null)
                                    ? optionIndex0.getSelectedLabel()
                                    : "error"));

                    // The option 2 row takes title 6d3 on printers that support minimal-margin
                    // printing. Otherwise it takes title 612, the same title the
                    // IjCsPrinterExtension branch uses for choice 2.
                    String title = printer.getSupportMinimalMarginPrinting()
                            ? context.getString(R.string.printer_settings_summary_text_6d3)
                            : context.getString(R.string.printer_settings_summary_text_612);
                    settingList.add(new PrinterSetting(
                            title,
                            (optionIndex2 != null)
                                    ? optionIndex2.getSelectedLabel()
                                    : "error"));

                    if (optionIndex3 != null) {
                        settingList.add(new PrinterSetting(
                                context.getString(R.string.printer_settings_summary_text_605),
                                optionIndex3.getSelectedLabel()));
                    }
                }
            } else {
                // manual setup
                PrinterSetting p1 = new PrinterSetting(
                        context.getString(R.string.printer_settings_summary_text_5fe),
                        context.getString(R.string.printer_settings_summary_text_600,
                                printer.getImgPrintCopies()));
                // Manual mode lists no option rows at all, only the copies row and the mode row
                // with the manual label.
                settingList.add(p1);

                PrinterSetting p2 = new PrinterSetting(
                        context.getString(R.string.printer_settings_summary_text_5fd),
                        defStrings[1]);
                settingList.add(p2);
            }

        } else if (setListId == 2) {
            // ---- Document print settings (setListId == 2) ----
            settingList = new ArrayList<>();
            String[] defStrings = context.getResources().getStringArray(R.array.printer_settings_auto_manual_labels);
            if (defStrings.length != 2) {
                throw new RuntimeException("Invalid strings");
            }

            // This is the same 1 to 100 clamp as the image list, but it applies to the separate
            // document copy count.
            if (printer.getDocPrintCopies() <= 0
                    || printer.getDocPrintCopies() > 100) {
                printer.setDocPrintCopies(1);
            }

            // The copies row comes first here, whatever the printer type, and unlike the image
            // branch no other row is written by this block.
            if (printer.getDocPrintAutoSetting() == 1) {
                // autosetup mode
                PrinterSetting p1 = new PrinterSetting(
                        context.getString(R.string.printer_settings_summary_text_5fe),
                        context.getString(R.string.printer_settings_summary_text_600,
                                printer.getDocPrintCopies()));
                settingList.add(p1);

                if (printer instanceof IjCsPrinterExtension) {
                    // As in the image list, the mode row appears in auto mode only when the bin
                    // info table equals 2.
                    if (printer.getBinInfoSetTable() == 2) {
                        PrinterSetting p = new PrinterSetting(
                                context.getString(R.string.printer_settings_summary_text_5fd),
                                defStrings[0]);
                        settingList.add(p);
                    }

                    IjCsPrinterExtension ijExt = (IjCsPrinterExtension) printer;

                    IjCsPrinterExtension.PrintSettingChoice choiceIndex0 =
                            ijExt.getAvailablePrintSettings(context, 0, false);
                    // The display names are loaded from the activity's printer info and are
                    // indexed below by the document same-size value.
                    ArrayList sameSizeNames = PrinterConnectActivity.loadPrinterInfo(context).displayNames;
                    IjCsPrinterExtension.PrintSettingChoice choiceIndex1 =
                            ijExt.getAvailablePrintSettings(context, 1, false);
                    IjCsPrinterExtension.PrintSettingChoice choiceIndex2 = null;
                    IjCsPrinterExtension.PrintSettingChoice choiceIndex14 = null;
                    // When withMediaType is false, choices 2 and 14 stay null, so their rows are
                    // skipped instead of showing "error".
                    if (withMediaType) {
                        choiceIndex2 = ijExt.getAvailablePrintSettings(context, 2, false);
                        choiceIndex14 = ijExt.getAvailablePrintSettings(context, 14, false);
                    }
                    IjCsPrinterExtension.PrintSettingChoice choiceIndex3 =
                            ijExt.getAvailablePrintSettings(context, 3, false);
                    IjCsPrinterExtension.PrintSettingChoice choiceIndex4 =
                            ijExt.getAvailablePrintSettings(context, 4, false);

                    // Choices are fetched with false here, against true in the image list, and the
                    // row order differs. Choice 1 follows the same-size and optional rows.
                    PrinterSetting p = new PrinterSetting(
                            context.getString(R.string.printer_settings_summary_text_610),
                            (choiceIndex0 != null)
                                    ? choiceIndex0.getSelectedDisplayName()
                                    : "error");
                    settingList.add(p);

                    // Falls back to "error" when no entry can be read
                    String sameSizeText;
                    try {
                        // Any exception in this lookup gives "error" instead of aborting the whole
                        // list. That covers a null list, an index outside it and a non-String
                        // entry. For example, with three names and a same-size value of 5, the row
                        // reads "error".
                        sameSizeText = (String) sameSizeNames.get(ijExt.getDocSameSize());
                    } catch (Exception e) {
                        e.toString();
                        sameSizeText = "error";
                    }
                    settingList.add(new PrinterSetting(
                            context.getString(R.string.printer_settings_summary_text),
                            sameSizeText));

                    if (choiceIndex2 != null) {
                        settingList.add(new PrinterSetting(
                                context.getString(R.string.printer_settings_summary_text_612),
                                choiceIndex2.getSelectedDisplayName()));
                    }

                    if (choiceIndex14 != null) {
                        settingList.add(new PrinterSetting(
                                context.getString(R.string.printer_settings_summary_text_60e),
                                choiceIndex14.getSelectedDisplayName()));
                    }

                    // The choice 1 row is always present, with "error" when the choice is missing.
                    settingList.add(new PrinterSetting(
                            context.getString(R.string.printer_settings_summary_text_611),
                            (choiceIndex1 != null)
                                    ? choiceIndex1.getSelectedDisplayName()
                                    : "error"));

                    if (choiceIndex3 != null) {
                        settingList.add(new PrinterSetting(
                                context.getString(R.string.printer_settings_summary_text_605),
                                choiceIndex3.getSelectedDisplayName()));
                    }

                    // Choice 4 appears only in the document list and is skipped when missing.
                    if (choiceIndex4 != null) {
                        settingList.add(new PrinterSetting(
                                context.getString(R.string.printer_settings_summary_text_606),
                                choiceIndex4.getSelectedDisplayName()));
                    }

                } else if (printer instanceof IjPrinter) {
                    IjPrinter ijPrinter = (IjPrinter) printer;

                    // Option 0 here comes from buildOptions, seeded with the document paper size
                    // and the withPaperSize flag, instead of from getOptions as in the image list.
                    IjPrinter.PrintOption optionIndex0 = ijPrinter.buildOptions(
                            0, printer.getDocPrintPaperSize(), context,
                            false, withPaperSize);
                    IjPrinter.PrintOption optionIndex2 = null;
                    // Option 2 is fetched only when withMediaType is true.
                    if (withMediaType) {
                        optionIndex2 = ijPrinter.getOptions(context, 2, false);
                    }
                    IjPrinter.PrintOption optionIndex3 = ijPrinter.getOptions(context, 3, false);
                    IjPrinter.PrintOption optionIndex9 = ijPrinter.getOptions(context, 9, false);

                    settingList.add(new PrinterSetting(
                            context.getString(R.string.printer_settings_summary_text_60c),
                            (optionIndex9 != null)
                                    ? optionIndex9.getSelectedLabel()
                                    : "error"));

                    settingList.add(new PrinterSetting(
                            context.getString(R.string.printer_settings_summary_text_609),
                            (optionIndex0 != null)
                                    ? optionIndex0.getSelectedLabel()
                                    : "error"));

                    // Unlike the image list, a missing option 2 drops the row rather than showing
                    // "error". The title follows the same minimal-margin rule.
                    if (optionIndex2 != null) {
                        String title = printer.getSupportMinimalMarginPrinting()
                                ? context.getString(R.string.printer_settings_summary_text_6d3)
                                : context.getString(R.string.printer_settings_summary_text_612);
                        settingList.add(new PrinterSetting(
                                title,
                                optionIndex2.getSelectedLabel()));
                    }

                    if (optionIndex3 != null) {
                        settingList.add(new PrinterSetting(
                                context.getString(R.string.printer_settings_summary_text_605),
                                optionIndex3.getSelectedLabel()));
                    }
                }
            } else {
                // manual setup
                PrinterSetting p1 = new PrinterSetting(
                        context.getString(R.string.printer_settings_summary_text_5fe),
                        context.getString(R.string.printer_settings_summary_text_600,
                                printer.getDocPrintCopies()));
                settingList.add(p1);

                PrinterSetting p2 = new PrinterSetting(
                        context.getString(R.string.printer_settings_summary_text_5fd),
                        defStrings[1]);
                settingList.add(p2);
            }

        } else if (setListId == 3 && printer != null) {
            // ---- Scan settings (setListId == 3) ----
            settingList = new ArrayList<>();

            // Scanner types 1 to 3 get the format, type, color and paper size rows. Types 2 and 3
            // add the ADF size row, and type 3 adds the duplex row. Any other type returns an
            // empty, non-null list.
            int defScanner = printer.getScannerType();

            // Scanner types 1 to 3 have a flatbed and/or ADF
            if (defScanner == 1 || defScanner == 2 || defScanner == 3) {
                String type = context.getString(R.string.printer_settings_summary_type);
                int id = printer.getScanFormat();
                // Each stored scan value is used directly as an array index, so it must lie within
                // the named resource array.
                String label = ListResources.getArrayByName(context, "list_sformat")[id];
                PrinterSetting p = new PrinterSetting(type, label);
                settingList.add(p);

                type = context.getString(R.string.printer_settings_summary_type_52f);
                id = printer.getScanType();
                label = ListResources.getArrayByName(context, "list_stype")[id];
                p = new PrinterSetting(type, label);
                settingList.add(p);

                type = context.getString(R.string.printer_settings_summary_type_530);
                id = printer.getScanColor();
                label = ListResources.getArrayByName(context, "list_scolor")[id];
                p = new PrinterSetting(type, label);
                settingList.add(p);

                // The model name decides which paper size list the stored book scan size is shown
                // from.
                boolean isForBook = CLSSUtility
                        .CLSSIsOnlySupportedScanSizeUnderA5ForBookPrinter(
                                printer.getModelName());
                if (isForBook) {
                    // A book scan size at or beyond the number of paper size names is written back
                    // as 10 for letter models and 9 otherwise, before the label is read.
                    if (printer.getScanPaperSizeForBook()
                            >= ListResources.getPaperSizeNames(context).length) {
                        printer.setScanPaperSizeForBook(printer.isLetterModel() ? 10 : 9);
                    }
                    type = context.getString(R.string.printer_settings_summary_type_531);
                    id = printer.getScanPaperSizeForBook();
                    label = ListResources.getPaperSizeNames(context)[id];
                    p = new PrinterSetting(type, label);
                    settingList.add(p);
                    // Records that the stored size was resolved against the paper size names list.
                    // The other branch records 0 for the list_ssize display list.
                    printer.setScanPaperSizeForBookListType(1);
                } else {
                    type = context.getString(R.string.printer_settings_summary_type_531);
                    // This reads the same stored book scan size, but against the converted
                    // list_ssize display array, and applies no reset.
                    id = printer.getScanPaperSizeForBook();
                    label = ListResources.toDisplayList(
                            ListResources.getArrayByName(context, "list_ssize"))[id];
                    p = new PrinterSetting(type, label);
                    settingList.add(p);
                    printer.setScanPaperSizeForBookListType(0);
                }
            }

            // ADF paper size
            if (defScanner == 2 || defScanner == 3) {
                String type = context.getString(R.string.printer_settings_summary_type_532);
                int id = printer.getScanPaperSizeForAdf();
                // The ADF size has its own stored index and array, separate from the flatbed size.
                String label = ListResources.getArrayByName(context, "list_ssizeadf")[id];
                PrinterSetting p = new PrinterSetting(type, label);
                settingList.add(p);
            }

            // Duplex
            if (defScanner == 3) {
                String type = context.getString(R.string.printer_settings_summary_type_533);
                int id = printer.getScanDuplex();
                // Only scanner type 3 has a duplex row, indexed into the list_sduplex array.
                String label = ListResources.getArrayByName(context, "list_sduplex")[id];
                PrinterSetting p = new PrinterSetting(type, label);
                settingList.add(p);
            }
        }

        // This returns the list itself, so the caller gets the rows in the order they were added,
        // or null as described at the top.
        return settingList;
    }
}
