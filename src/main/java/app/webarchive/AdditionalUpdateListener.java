/*
 * Receives the outcome of a scan/print capability update for a network printer and passes
 * completion to the main thread. onResult only logs the two result codes and posts an
 * UpdateFinishRunnable that holds this listener. That runnable then registers the stored printer
 * using the registrar and presenter of the stored task.
 */
package app.webarchive;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.printer.discovery2.PrinterDeviceInfo;
import printer.flow.ResultFormatter;
import device.status.DeviceUpdateObserver;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * @filename AdditionalUpdateListener.java
 * @brief 追加更新 結果通知
 *
 */
public final class AdditionalUpdateListener implements DeviceUpdateObserver.ResultCallback{

    /** 実行タスク */
    public final PrinterRegister registerTask;

    /** プリンター */
    public final PrinterDeviceInfo printer;

    /**
     * コンストラクタ
     */
    public AdditionalUpdateListener(PrinterRegister task, PrinterDeviceInfo device) {
        // Both references are read later by UpdateFinishRunnable: the task supplies the registrar,
        // the presenter and the ARC identifiers, and the printer is the object that gets
        // registered.
        this.registerTask = task;
        this.printer = device;
    }

    /**
     * 結果通知処理
     * @param printer デバイス
     * @param field スキャン結果コード
     * @param resultCode プリント結果コード
     */
    @Override
    public final void onResult(CNMLDevice printer, int field, int resultCode) {
        CNMLACmnLog.outObjectMethod(Log.DEBUG, this, "additionalUpdaterFinishNotify",
                ResultFormatter.format(field, resultCode, "scanResultCode = ", ", printResultCode = "));
        // The result codes go only to the log and are not passed on, so registration goes ahead
        // for any result; a main-looper Handler runs it on the UI thread whichever thread
        // delivered the result.
        final Handler GUIHandler = new Handler(Looper.getMainLooper());
        GUIHandler.post(new UpdateFinishRunnable(this));
    }
}
