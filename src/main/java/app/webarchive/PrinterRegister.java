/*
 * Registers a printer chosen from a search and logs the choice. handleRegistration first records
 * how the printer is connected, then picks a path by printer class. SDK PrinterDevice printers get
 * a capability fetch with a 120-second timeout flag, and RegisterResultHandler handles the result.
 * app.obratia printers are registered at once. PrinterDeviceInfo printers start a scan/print
 * update that AdditionalUpdateListener completes. The instance holds the registrar, presenter and
 * fetcher those callbacks use, plus the finished flag checked by RegisterCallback.
 */
package app.webarchive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.analytics.AnalyticsLogger;
import app.printer.discovery.PrinterFetcher;
import app.printer.discovery.Search;
import app.printer.discovery2.PrintServerDeviceInfo;
import app.printer.discovery2.PrinterDeviceInfo;
import app.printer.notify.PrinterSettings;
import app.printer4.PrintHelper;
import arc.network.ArcSystemUtils;
import capability.DeviceCapability;
import device.session.RemotePrinter;
import device.status.DeviceUpdateObserver;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectActionHandler;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.Printer;
import printer.registration.PrinterRegistrar;

/**
 * @filename PrinterRegister.java
 * @brief プリンター登録
 */
public final class PrinterRegister {

    /** ローカル:選択用プリンター保持 */
    public final PrinterRegistrar printerRegistrar;

    /** 更新処理で結果受け取り用 */
    public final SelectActionHandler selectPresenter;

    /** 検索処理 */
    public final Search connectionGuard            = new Search();

    /** 更新処理 */
    public final PrinterFetcher connector     = new PrinterFetcher();

    /** 登録完了フラグ */
    public boolean finished = false;

    /** ARC 用 */
    public String nsdUuid = null;
    /**
     * nsdUuid and nsdModel are copied onto the registered printer only when the ARC feature is
     * present; a null value is copied as it is.
     */
    public String nsdModel = null;
    public final AtomicBoolean timedOut = new AtomicBoolean(false);

    /** 登録コールバック */
    public final RegisterCallback callback        = new RegisterCallback(this);

    /**
     * コンストラクタ
     * @param printer プリンター保持
     * @param doneListener presenter
     */
    public PrinterRegister(@NonNull PrinterRegistrar printer, @NonNull SelectActionHandler doneListener) {
        this.printerRegistrar = printer;
        this.selectPresenter = doneListener;
    }

    /**
     * ログ送信処理
     * @param result 結果
     * @param protocol プロトコル
     */
    public static void sendRegisterResult(PrinterRegister thisObject, final String result, final String protocol){
        // Only the two strings are sent, under event "top_printer_register"; the instance argument
        // is not read.
        final Bundle eventArgs = new Bundle();
        eventArgs.putString("result", result);
        eventArgs.putString("protocol", protocol);
        AnalyticsLogger.logEvent("top_printer_register", eventArgs);
    }


    /**
     * プリンターを変更済みリストに登録し、プリンター情報を取得する。
     * @param printer プリンター
     */
    public static void handleRegistration(PrinterRegister thisObject, final Printer printer){

        // 接続方法 ： 無線
        if (printer instanceof app.obratia.PrinterDevice) {
            // Connection type 1 means the printer is on the access point the device is connected
            // to, and 0 means it is not. logPrinterSelect later turns 0 into "ConWifi" and 1 into
            // "ConAP".
            final app.obratia.PrinterDevice cpnp = (app.obratia.PrinterDevice)printer;
            if (cpnp.isSameAsConnectedAP(MyApplication.getAppContext())) {
                cpnp.connectionType = 1;
            }
            else {
                cpnp.connectionType = 0;
            }
        }else if (printer instanceof PrinterDevice) {
            final PrinterDevice sdk = (PrinterDevice)printer;
            if (sdk.isSameAsConnectedAP(MyApplication.getAppContext())) {
                sdk.setConnectionType(1);
            }
            else {
                sdk.setConnectionType(0);
            }
        }else if (printer instanceof PrinterDeviceInfo) {
            // The cast requires the printer's device to be a RemotePrinter; it is marked "LAN" as
            // its last connection.
            final PrinterDeviceInfo mDNS = (PrinterDeviceInfo)printer;
            ((RemotePrinter)mDNS.device).setLastConnectedType("LAN");
        }

        if (printer instanceof PrinterDevice) {
            // The wait dialog is shown through runOnUiThread because this method can be reached
            // from a search callback.
            final SelectFragment fragment = thisObject.selectPresenter.getFragment();
            fragment.getMainActivity().runOnUiThread(() -> fragment.showPleaseWaitDialog());
            final AtomicBoolean timedOut = new AtomicBoolean(false);
            // タイムアウト時にフラグを立てる
            final Runnable timeoutRunnable = () -> timedOut.set(true);
            final Handler timeoutHandler = new Handler(Looper.getMainLooper());
            // After 120 000 ms the runnable only sets the flag; it does not stop the fetch.
            // RegisterResultHandler removes the runnable on success, and on failure it reads the
            // flag to report a timeout.
            timeoutHandler.postDelayed(timeoutRunnable, 120_000L);
            final boolean isArc = ArcSystemUtils.hasArcFeature(MyApplication.getAppContext());
            final RegisterResultHandler handler = new RegisterResultHandler(thisObject, timeoutHandler, timeoutRunnable, timedOut);
            // The handler gets the timer handler, the runnable and the flag, so a success can
            // cancel the pending timeout.
            thisObject.connector.fetchAsync((PrinterDevice) printer, isArc, handler);
        } else if (printer instanceof app.obratia.PrinterDevice) {
            // app.obratia.PrinterDevice needs no fetch and is registered straight away.
            final PrinterRegistrar prnInfo        = thisObject.printerRegistrar;
            // No wait dialog, fetch or analytics event: the printer is registered, logged and the
            // pending update runs right away.
            prnInfo.register(printer);
            PrinterRegister.logPrinterSelect(printer);
            thisObject.selectPresenter.runPendingUpdate();
        } else if (printer instanceof PrinterDeviceInfo) {
            final PrinterDeviceInfo mDNSPrinter = (PrinterDeviceInfo)printer;
            CNMLACmnLog.outObjectMethod(Log.DEBUG, thisObject, "executeAdditionalUpdateDevice");
            final AdditionalUpdateListener listener = new AdditionalUpdateListener(thisObject, mDNSPrinter);
            final ArrayList<DeviceCapability> targetList = new ArrayList<>(2);
            targetList.add(DeviceCapability.SCAN);
            targetList.add(DeviceCapability.PRINT);
            final DeviceUpdateObserver updater = new DeviceUpdateObserver(mDNSPrinter.device, targetList);
            updater.listener = listener;
            MyApplication.getAppContext();
            // Only a return value of 0 counts as started. Any other value registers the printer at
            // once with the same steps as UpdateFinishRunnable, minus the ARC identifiers, and
            // closes the dialog without waiting.
            final boolean isSuccess = (updater.startObserving() == 0);
            if (!isSuccess) {
                final PrinterRegistrar prnInfo = thisObject.printerRegistrar;
                prnInfo.register(mDNSPrinter);
                PrintHelper.printWirelessDirect();
                thisObject.selectPresenter.dismissDialog();
                thisObject.selectPresenter.runPendingUpdate();
            }else{
                //Wait callback
                final SelectFragment fragment = thisObject.selectPresenter.getFragment();
                // In the started case the dialog stays up until AdditionalUpdateListener posts
                // UpdateFinishRunnable, which registers the printer and dismisses it.
                fragment.getMainActivity().runOnUiThread(() -> fragment.showPleaseWaitDialog());
            }
        } else if (printer instanceof PrintServerDeviceInfo) {
        }

    }

    /**
     * プリンター選択ログ送信
     * @param printer 対象プリンター
     */
    public static void logPrinterSelect(Printer printer){
        PrinterSettings app = PrinterSettings.getInstance();
        final String modelName = app.getUnusedModelName(printer);
        // A model name of "None" leaves the saved last printer unchanged; the other logging steps
        // still run.
        if(!"None".equals(modelName)) {
            app.saveLastPrinter(modelName);
        }

        String pModelName = PrinterSettings.getModelDisplayName(printer);
        app.recordAction("PrinterSelect");
        //プリンタ種別
        if (printer instanceof PrinterDevice) {
            final PrinterDevice sdkPrinter = (PrinterDevice)printer;
            final int connectionType = sdkPrinter.getConnectionType();

            // Example mapping: 0 gives "ConWifi", 1 gives "ConAP", 2 gives "ConDirectWifiDirect".
            // Other values, and printers of other classes, add no history entry.
            switch (connectionType) {
                case 0:
                    app.addHistory(1,  "ConWifi", pModelName);
                    break;

                case 1:
                    app.addHistory(1,  "ConAP", pModelName);
                    break;

                case 2:
                    app.addHistory(1,  "ConDirectWifiDirect", pModelName);
                    break;

                default:
                    break;
            }
        } else if (printer instanceof app.obratia.PrinterDevice) {
            final app.obratia.PrinterDevice sdkPrinter = (app.obratia.PrinterDevice) printer;
            final int connectionType = sdkPrinter.connectionType;

            // The app.obratia branch has no case for 2, so only 0 and 1 are recorded.
            switch (connectionType) {
                case 0:
                    app.addHistory(1,  "ConWifi", pModelName);
                    break;

                case 1:
                    app.addHistory(1,  "ConAP", pModelName);
                    break;

                default:
                    break;
            }
        }
        // initStorage runs last for every printer, after recordAction and any history entry.
        app.initStorage();
    }

}
