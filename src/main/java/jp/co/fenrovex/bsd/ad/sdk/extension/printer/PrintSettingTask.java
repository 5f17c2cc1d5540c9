/*
 * Runs on the controller's worker thread to pull automatic print settings from a printer and store
 * them on the IjCsPrinterExtension. run can first refresh the printer's IP address.
 * checkAutoPrintSettings then reads the printer status, maps its result code, and asks CLSSUtility
 * for settings chosen by the AutoSettingValue. The outcome is written to owner.status, and
 * TASK_FINISH_MSG is posted to the handler at the end of every run. An interrupt from
 * PrintSettingController.cancel turns the outcome into STATUS_CANCEL at whichever check sees it
 * first.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import android.os.Handler;

import app.printer.discovery.PrinterSearchUtil;
import app.kotlin.classes.JavaClassMappings;
import app.webarchive.ConnectionRouter;
import app.net.NetUtils;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;

/**
 * プリント設定取り込みバックグラウンド処理
 */
public final class PrintSettingTask implements Runnable {
    /**
     * タスクのオーナー
     */
    public final PrintSettingController owner;

    /**
     * 接続先
     */
    public final IjCsPrinterExtension printer;

    /**
     * 接続確認(IPアドレス適用)を行うかどうか
     */
    public final boolean checkConnection;

    /**
     * 起動元Activity
     */
    public final IJPrintSettingActivity activity;
    /**
     * Receives TASK_CONNECTING_MSG and TASK_FINISH_MSG from the worker thread.
     */
    public final Handler handler;
    /**
     * Its value selects which CLSSUtility overload checkAutoPrintSettings calls.
     */
    public final AutoSettingValue autoSetting;
    /**
     * Each network access is bracketed by performAction and performUsage on this object, with the
     * same netScan value.
     */
    public final ConnectionRouter progress;
    /**
     * コンストラクタ
     *
     * @param owner
     *            タスクのオーナー
     * @param printer
     *            接続先
     * @param checkConnection
     *            接続確認(IPアドレス適用)を行うかどうか
     * @param activity
     *            起動元Activity
     * @param handler
     *            Activity側のハンドラ
     * @param autoSetting
     *            選択された自動設定
     */
    public PrintSettingTask(PrintSettingController owner,
                     IjCsPrinterExtension printer,
                     boolean checkConnection,
                     ConnectionRouter progress,
                     IJPrintSettingActivity activity,
                     JavaClassMappings javaClassMappings,
                     Handler handler,
                     AutoSettingValue autoSetting) {
        this.owner = owner;
        this.printer = printer;
        this.checkConnection = checkConnection;
        this.progress = progress;
        this.activity = activity;
        this.handler = handler;
        this.autoSetting = autoSetting;
    }

    @Override
    public final void run() {
        // Lowers this worker's priority so the UI thread keeps precedence.
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // A cancel that arrives before the task starts skips all network work but still passes
        // through the wait and the finish message below.
        if (!Thread.currentThread().isInterrupted()) {
            int netScan;
            // Connection type 2 maps netScan to 0 and any other type maps it to 1.
            if (printer.getConnectionType() == 2) {
                netScan = 0;
            } else {
                netScan = 1;
            }
            boolean checkExecute = true;
            IJPrintSettingActivity context = activity;
            ConnectionRouter lock = progress;
            // Without checkConnection, the address already on the printer is used and checkExecute
            // stays true.
            if (checkConnection) {
                lock.performAction(netScan);
                // A result of 0 means the address was applied; anything else leads to
                // STATUS_NO_CONNECTION below.
                checkExecute = PrinterSearchUtil.applyIpAddress(20000,
                        NetUtils.getBroadcastAddress(context), printer) == 0;
                lock.performUsage(netScan);
            }
            // Checked again so that an interrupt during the address search wins over the search
            // result.
            if (Thread.currentThread().isInterrupted()) {
                // 外部からキャンセルされた
                owner.status = PrintSettingController.STATUS_CANCEL;
            } else if (checkExecute) {
                // Tells the activity that the settings fetch is starting.
                handler.sendEmptyMessage(PrintSettingController.TASK_CONNECTING_MSG);

                printer.updateConnectedApparatusName(context);

                // 直前で適用されているネットワークアドレスを使って取得
                int status = checkAutoPrintSettings(autoSetting, printer, lock, netScan);
                // A cancel during the status request overrides whatever status came back.
                if (Thread.currentThread().isInterrupted()) {
                    // 外部からキャンセルされた
                    owner.status = PrintSettingController.STATUS_CANCEL;
                } else {
                    owner.status = status;
                    // Unless cancelled from outside, every status except STATUS_NONE saves the
                    // printer to the temporary preferences, including cancel, no connection and
                    // unknown.
                    if (status != PrintSettingController.STATUS_NONE) {
                        IjPrinterManager manager = new IjPrinterManager(context);
                        // The true flag writes to the temporary preferences, not the main printer
                        // store.
                        manager.setSelectedPrinter(printer, true);
                    }
                }
            } else {
                // ネットワークアドレス取得失敗
                owner.status = PrintSettingController.STATUS_NO_CONNECTION;
            }
        }

        // Waits CANCEL_WAIT_TIME, 500 ms, before finishing. If the thread is already interrupted,
        // sleep throws at once and the wait is skipped.
        try {
            Thread.sleep(PrintSettingController.CANCEL_WAIT_TIME);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the exception cleared.
            Thread.currentThread().interrupt();
        }

        // Sent on every path, including cancel and failure, so the receiver gets exactly one
        // finish message per run.
        handler.sendEmptyMessage(PrintSettingController.TASK_FINISH_MSG);
    }

    /**
     * プリンタのステータスから自動設定を取得し、プリンタ情報に反映する。
     *
     * @return 自動設定取り込みステータス
     */
    private int checkAutoPrintSettings(AutoSettingValue autoSetting, IjCsPrinterExtension printer,
                                       ConnectionRouter lock, int netScan) {
        // Without the printer's capability XML no settings can be derived, so the status request
        // is not sent.
        String xmlCapPrint = printer.getXmlCapPrint();
        if (xmlCapPrint == null) {
            return PrintSettingController.STATUS_UNKNOWN;
        }

        // The status request is bracketed like the address search in run, and both exit paths
        // close the bracket with performUsage.
        lock.performAction(netScan);
        PrinterStatusReader.Result result;
        try {
            result = PrinterStatusReader.getStatus(printer.getIpAddress(),
                    printer.getProtocolGettingStatus(), true, true);
        } catch (InterruptedException e) {
            // Keeps the interrupt visible to run, which then records STATUS_CANCEL on its own
            // check.
            Thread.currentThread().interrupt();
            lock.performUsage(netScan);
            return PrintSettingController.STATUS_CANCEL;
        }
        lock.performUsage(netScan);

        int code = result.code;
        // Codes -6 through -3 count as a lost connection, 1 counts as cancel, and any other
        // non-zero code counts as no settings; only 0 continues. For example, code -4 returns
        // STATUS_NO_CONNECTION and code 7 returns STATUS_NONE.
        if (code == -6 || code == -5 || code == -4 || code == -3) {
            return PrintSettingController.STATUS_NO_CONNECTION;
        }
        if (code == 1) {
            return PrintSettingController.STATUS_CANCEL;
        }
        if (code != 0) {
            return PrintSettingController.STATUS_NONE;
        }

        CLSSStatusResponsePrint statusResponse = result.statusResponse;
        if (statusResponse == null) {
            return PrintSettingController.STATUS_NONE;
        }
        // The status XML is stored on the printer even if deriving the settings fails below.
        printer.setXmlStatusPrint(statusResponse.xml);

        int value = autoSetting.value;
        try {
            CLSSPrintSettingsInfo info = new CLSSPrintSettingsInfo();
            CLSSPrintSettingsInfo autoPrintSettings;
            // Values 0 and 1 pass a preset info, but preset different fields to 65535: 0 presets
            // border and media type, and 1 presets border and paper size. Values 2 and 3 pass the
            // status XML without info, and 65535 uses only the capability XML with fixed
            // arguments. Any other value returns STATUS_NONE without calling CLSSUtility.
            if (value == 0) {
                info.borderlessprint = 65535;
                info.mediatype = 65535;
                autoPrintSettings = CLSSUtility.getAutoPrintSettings(value, xmlCapPrint,
                        statusResponse.xml, info);
            } else if (value == 1) {
                info.borderlessprint = 65535;
                info.papersize = 65535;
                autoPrintSettings = CLSSUtility.getAutoPrintSettings(value, xmlCapPrint,
                        statusResponse.xml, info);
            } else if (value == 2 || value == 3) {
                autoPrintSettings = CLSSUtility.getAutoPrintSettings(value, xmlCapPrint,
                        statusResponse.xml);
            } else if (value == 65535) {
                autoPrintSettings = CLSSUtility.getAutoPrintSettings(2, 65535, 65535, 65535,
                        xmlCapPrint);
            } else {
                return PrintSettingController.STATUS_NONE;
            }

            if (autoPrintSettings == null) {
                return PrintSettingController.STATUS_NONE;
            }

            // The image and document settings receive the same derived values, so both print paths
            // start out identical.
            printer.setImgPrintPaperSize(autoPrintSettings.papersize);
            printer.setImgPrintMedia(autoPrintSettings.mediatype);
            printer.setImgPrintBorder(autoPrintSettings.borderlessprint);
            printer.setImgPrintColor(autoPrintSettings.colormode);
            printer.setImgPrintDuplex(autoPrintSettings.duplexprint);
            // The chosen auto-setting value itself is recorded alongside the derived fields.
            printer.setImgPrintAutoSetting(value);
            // Quality, input bin, paper gap, load media and multi-tray fields are not derived;
            // they are set to 65535 on both paths.
            printer.setImgPrintQuality(65535);
            printer.setImgPrintInputBin(65535);
            printer.setImgPrintPaperGap(65535);
            printer.setImgPrintLoadMediaType(65535);
            printer.setImgPrintMultiTrayType(65535);
            printer.setImgPrintMultiTrayPos(65535);
            printer.setImgImagecorrection(autoPrintSettings.imagecorrection);
            printer.setImgSharpness(autoPrintSettings.sharpness);
            printer.setImgPrintscaling(autoPrintSettings.printscaling);
            printer.setImgBorderlessextension(autoPrintSettings.borderlessextension);
            printer.setDocPrintPaperSize(autoPrintSettings.papersize);
            printer.setDocPrintMedia(autoPrintSettings.mediatype);
            printer.setDocPrintBorder(autoPrintSettings.borderlessprint);
            printer.setDocPrintColor(autoPrintSettings.colormode);
            printer.setDocPrintDuplex(autoPrintSettings.duplexprint);
            printer.setDocPrintAutoSetting(value);
            printer.setDocPrintQuality(65535);
            printer.setDocPrintInputBin(65535);
            printer.setDocPrintPaperGap(65535);
            printer.setDocPrintLoadMediaType(65535);
            printer.setDocPrintMultiTrayType(65535);
            printer.setDocPrintMultiTrayPos(65535);
            printer.setDocImagecorrection(autoPrintSettings.imagecorrection);
            printer.setDocSharpness(autoPrintSettings.sharpness);
            printer.setDocPrintscaling(autoPrintSettings.printscaling);
            printer.setDocBorderlessextension(autoPrintSettings.borderlessextension);
            return PrintSettingController.STATUS_SETUP_SUCCESS;
        } catch (CLSS_Exception e) {
            int rtn = e.rtn;
            // Return code -17 maps to the raw status 2, which matches none of the named STATUS
            // constants.
            if (rtn == -17) {
                return 2;
            }
            // Return code -7 gives the raw status 3 for values other than 2 and 3, and
            // STATUS_UNKNOWN for 2 or 3. Every other code gives STATUS_NONE.
            if (rtn == -7) {
                if (value != 2 && value != 3) {
                    return 3;
                }
                return PrintSettingController.STATUS_UNKNOWN;
            }
            return PrintSettingController.STATUS_NONE;
        }
    }

}
