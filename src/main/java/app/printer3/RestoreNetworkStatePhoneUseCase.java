/*
 * Runs a printer network-restore sequence on a worker thread: RestoreNetworkStateTask.call loops
 * on checkWifiAndConnect, which checks the phone's Wi-Fi, posts dialog runnables to the main
 * thread and blocks until the UI answers. Two hand-offs link the threads. awaitUserResponse waits
 * on the task's monitor until the outer setUserResponse stores an answer and calls notifyAll.
 * doneLatch is replaced before each step whose posted runnable counts it down. Each branch records
 * a resultCode, which call reports to analytics and turns into a closing UI runnable;
 * setResultCode lets the UI impose code 1 or 5 unless 3, 4 or 6 is already set. The task field
 * must be assigned before either setter runs, since both lock on it.
 */
package app.printer3;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsLogger;
import app.printer.notify.PrinterSettings;
import app.printer.select3.PrintJobTask;
import app.settings.SettingsIntents;
import app.webarchive.BackgroundTaskRunner;
import app.webarchive.ConnectionRouter;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/**
 * スマートフォン側のネットワーク状態を復旧するユースケース
 */
public final class RestoreNetworkStatePhoneUseCase extends BackgroundTaskRunner {

    /**
     * ネットワーク復旧シーケンスの実行タスク
     */
    public static final class RestoreNetworkStateTask implements Callable<Object> {

        /** 電波強度不足のログを一度だけ送るためのフラグ **/
        public boolean intensityLogPending;

        /** 電波強度不足の再試行ログを一度だけ送るためのフラグ **/
        public boolean retryLogPending;

        /**
         * The posted runnables in this file call this UI's listener; the constructor sets it.
         */
        public PrintJobTask ui = null;
        /**
         * This handler is bound to the main looper, so call must run on another thread: it blocks
         * while the runnables it posts here run, and blocking the main thread would stall them.
         */
        public final Handler mainHandler;
        /**
         * A shared ConnectionRouter fetched by a fixed name. call invokes performAction(1) first
         * and performUsage(1) last, and searchPrinter wraps its wait in the reverse pair.
         */
        public final ConnectionRouter lock;
        /**
         * Starts at 2, which call logs as NWRestoreFailed if no branch changes it; call switches
         * on it twice and throws for anything outside 0 to 8.
         */
        public int resultCode = 2;
        /**
         * Read for its connection type and model name, and passed to every analytics report in
         * call.
         */
        public PrinterDevice printer = null;
        /**
         * Used for the Wi-Fi, network and settings-panel checks and for the list label; it comes
         * from MyApplication, not from a caller.
         */
        public final Context context;
        /**
         * Holds the last answer stored by setUserResponse; each switch that reads it right after a
         * wait throws RuntimeException for values it does not list.
         */
        public int userResponse = 0;
        /**
         * awaitUserResponse clears this and loops until setUserResponse sets it again, so a
         * spurious wakeup does not end a wait.
         */
        public boolean responseReceived = true;
        /**
         * The count is 1, and a new latch is set before each step that waits on it.
         */
        public CountDownLatch doneLatch = new CountDownLatch(1);
        /**
         * When true, every checkWifiAndConnect pass counts as a retry and, with Wi-Fi on, first
         * waits for a connection.
         */
        public final boolean forceRetry;


        /**
         * コンストラクタ
         * @param printer 接続先プリンター
         * @param ui 表示先
         * @param forceRetry 常に再試行として扱うか否か
         */
        public RestoreNetworkStateTask(
                @NonNull PrinterDevice printer,
                PrintJobTask ui,
                boolean forceRetry) {
            // The handler is tied to the main looper whichever thread builds the task.
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.lock = ConnectionRouter.getInstance("RestoreNetworkStatePhoneUseCase");
            this.printer = printer;
            this.ui = ui;
            this.context = MyApplication.getAppContext();
            this.forceRetry = forceRetry;
        }

        /**
         * Wi-Fi経由で接続されるまで待つ
         *
         * <p>Wi-Fi経由で接続される、または、20秒のタイムアウトまで待つ</p>
         */
        public final void waitForWifiConnection() throws InterruptedException {
            // A fresh latch is needed because the previous one may already be at zero, which would
            // let await return before PreWifiCheckRunnable has run.
            doneLatch = new CountDownLatch(1);
            mainHandler.post(new PreWifiCheckRunnable(this));
            doneLatch.await();

            // Polls once a second for up to 20 000 ms; with the 1 s sleep, that is about 20
            // connection checks before the time test breaks the loop.
            long startTime = System.currentTimeMillis();
            long timeout = 20 * 1000;
            while (true) {
                // 20秒たつまで
                if ((System.currentTimeMillis() - startTime) >= timeout) {
                    break;
                }
                // Wi-Fi経由で接続されるまで
                if (RestoreGuideUtils.isNetworkConnected(context)) {
                    // Leaves early once connected, so a fast connection costs at most about one
                    // sleep of waiting.
                    break;
                }
                // An interrupt makes sleep throw InterruptedException, which propagates to call
                // and ends the sequence.
                Thread.sleep(1000);
            }
            // Replaced again, so the await below waits for PostWifiCheckRunnable and not for the
            // latch already released above.
            doneLatch = new CountDownLatch(1);
            mainHandler.post(new PostWifiCheckRunnable(this));
            doneLatch.await();
        }

        /**
         * UIにプリンタ検索を依頼し、その結果を待つ
         * @return true: プリンタが見つかった
         */
        public final boolean searchPrinter() throws InterruptedException {
            ConnectionRouter lock = this.lock;
            // The finally block ensures performAction(1) follows this performUsage(1) even when
            // the wait is interrupted.
            lock.performUsage(1);
            try {
                mainHandler.post(new Runnable() {

                    @Override
                    public final void run() {
                        // After posting, the worker blocks until setUserResponse supplies the
                        // answer read below.
                        ui.listener.showTaskProgress();
                    }
                });
                awaitUserResponse();
            } finally {
                lock.performAction(1);
            }
            // 12 returns true and 13 returns false; any other value throws RuntimeException, which
            // call does not catch.
            switch (userResponse) {
                case 12:
                    return true;
                case 13:
                    return false;
                default:
                    throw new RuntimeException("");
            }
        }

        /**
         * ルーターへの接続を案内する
         */
        public final void guideConnectRouter() throws InterruptedException {

            // Loops only while the user opens the confirm list (7). Whatever showDeviceList
            // returns, the guide is posted again; OK (1) and cancel (8) both return.
            for (; ; ) {
                // Logged on every pass, so coming back from the confirm list logs the guide screen
                // again.
                AnalyticsLogger.logScreenView("NWRestoreGuideConnectRouter");

                mainHandler.post(new GuideConnectRouterRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask.this));
                awaitUserResponse();
                switch (userResponse) {

                case 1:
                    // -----------------------------------------------------------------
                    // OK.
                    // -----------------------------------------------------------------
                    resultCode = 4;
                    // Result 4 is already set, so call logs NWRestoreGuideOther and posts the
                    // cancelled screen whether or not the settings panel opens.
                    if (SettingsIntents.isSettingsPanelAvailable(1, context)) {
                        // -----------------------------------------------------------------
                        // Show native Wi-Fi settings panel if possible.
                        // -----------------------------------------------------------------
                        AnalyticsLogger.logScreenView("NWRestoreLaunchWiFiSettings");
                        mainHandler.post(new LaunchWifiSettingsRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask.this));
                    }
                    // Returning here makes checkWifiAndConnect return false, which stops call's
                    // loop.
                    return;

                case 7:
                    AnalyticsLogger.logScreenView(RestoreGuideUtils.getConfirmGuideKey(4));
                    showDeviceList(4);
                    break;

                default:
                    // Any answer other than 1, 7 or 8 throws; 8 sets result 1, which call logs as
                    // NWRestoreCancel.
                    if (userResponse != 8) {
                        throw new RuntimeException("");
                    }
                    // -----------------------------------------------------------------
                    // Cancel.
                    // -----------------------------------------------------------------
                    resultCode = 1;
                    return;
                }
            }
        }

        /**
         * ネットワーク復旧シーケンスの実処理
         * @return Always null
         */
        @Override
        public final Object call() {

            // The first pass runs with retry false and later passes with true; the loop stops when
            // checkWifiAndConnect returns false, and only the pre-Q Wi-Fi-enable path returns
            // true.
            try {
                // The opening half of the router pair; performUsage(1) after the loop closes it,
                // also after an interrupt.
                this.lock.performAction(1);
                // 再試行が必要な間は繰り返す
                for (boolean retry = false; checkWifiAndConnect(retry); retry = true) {
                }
            } catch (InterruptedException ex) {
                // Do nothing
            }
            // Reached after a normal exit or an interrupt; a RuntimeException from a step skips
            // this call and everything below.
            this.lock.performUsage(1);

            // アナリティクスの記録
            switch (this.resultCode) {
                // Codes 0, 1, 2 and 5 also report through ResultReporter; 3 and 6 log nothing; 4,
                // 7 and 8 share the NWRestoreGuideOther screen.
                case 0:
                    AnalyticsLogger.logScreenView("NWRestoreSuccess");
                    ResultReporter.reportResult(printer, PrinterSettings.getInstance(), "NWDiagnosisSuccess", 1);
                    AnalyticsLogger.logNetworkDiagnoseFinish("success", printer);
                    break;
                case 1:
                    AnalyticsLogger.logScreenView("NWRestoreCancel");
                    ResultReporter.reportResult(printer, PrinterSettings.getInstance(), "NWDiagnosisCancel", 1);
                    AnalyticsLogger.logNetworkDiagnoseFinish("cancel", printer);
                    break;
                case 2:
                    AnalyticsLogger.logScreenView("NWRestoreFailed");
                    ResultReporter.reportResult(printer, PrinterSettings.getInstance(), "NWDiagnosisFailure", 1);
                    AnalyticsLogger.logNetworkDiagnoseFinish("failure", printer);
                    break;
                case 3:
                case 6:
                    break;
                case 4:
                case 7:
                case 8:
                    AnalyticsLogger.logScreenView("NWRestoreGuideOther");
                    break;
                // No branch of the task assigns 5, so it comes only from setResultCode; it is
                // reported as a cancellation.
                case 5:
                    AnalyticsLogger.logScreenView("NWRestoreStop");
                    ResultReporter.reportResult(printer, PrinterSettings.getInstance(), "NWDiagnosisCancel", 1);
                    AnalyticsLogger.logNetworkDiagnoseFinish("cancel", printer);
                    break;
                default:
                    // setResultCode cannot lead here, because it only accepts 1 and 5.
                    throw new RuntimeException("Unknown result.");
            }

            // UI関係処理
            switch (this.resultCode) {
                // For 0 and 2 the result screen waits for one more response before it is
                // dismissed, so the worker stays blocked until the user acts.
                case 0:
                case 2:
                    mainHandler.post(new ShowRestoreResultRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask.this));
                    // An interrupt here is ignored, and the dismiss runnable is still posted.
                    try {
                        awaitUserResponse();
                    } catch (InterruptedException ex) {
                        // Do nothing
                    }
                    mainHandler.post(new DismissRestoreResultRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask.this));
                    break;
                // Codes 1, 4 and 5 post the cancelled screen and do not wait.
                case 1:
                case 4:
                case 5:
                    mainHandler.post(new ShowRestoreCancelledRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask.this));
                    break;
                case 3:
                    mainHandler.post(new ShowBadIntensitySkipRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask.this));
                    break;
                // Code 6 is only set just before a posted runnable calls setTaskProgress, so no
                // closing screen is posted here.
                case 6:
                    break;
                case 7:
                    mainHandler.post(new GuideOtherRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask.this));
                    break;
                case 8:
                    mainHandler.post(new GuideEnableWifiRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask.this));
                    break;
                default:
                    throw new RuntimeException("Unknown result.");
            }

            return null;
        }

        /**
         * ユーザ操作を待つ
         * @throws InterruptedException
         */
        public final synchronized void awaitUserResponse() throws InterruptedException {
            // Clearing the flag starts a new wait; only a later setUserResponse, which locks this
            // same task monitor, sets it back and wakes the thread.
            responseReceived = false;
            while (!responseReceived) {
                // wait releases the monitor so setUserResponse can enter; the loop goes round
                // again on a spurious wakeup.
                wait();
            }
        }

        /**
         * ネットワーク接続状態を評価してフィールドに結果記録
         * @return boolean true: 再試行
         */
        public final boolean checkWifiAndConnect(boolean retry) throws InterruptedException {

            // forceRetry makes even the first pass a retry: for example, forceRetry true with
            // retry false still logs NWRestoreRetry on pass one.
            retry = forceRetry || retry;
            // Both one-shot log flags are rearmed on each pass, so each bad-signal screen is
            // logged at most once per pass, not once per dialog.
            retryLogPending = true;
            intensityLogPending = true;

            if (retry) {
                AnalyticsLogger.logScreenView("NWRestoreRetry");
            }

            // Wi-Fi設定確認
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // wifiMgr.isWifiEnabled は無線アダプタの電源がオンかどうかを返すだけ
            if (!wifiMgr.isWifiEnabled()) {
                // With Wi-Fi off, the pass always ends in this block; it returns true only after
                // enabling Wi-Fi on pre-Q devices, and false otherwise.
                AnalyticsLogger.logScreenView("NWRestoreConfirmEnableWifi");

                // Wi-Fiを有効にするか確認するダイアログを表示
                mainHandler.post(new ConfirmEnableWifiRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask.this));
                // ダイアログの操作待ち
                awaitUserResponse();
                // 1 accepts, 2 gives result 2 (NWRestoreFailed), 8 gives result 1 (cancel);
                // anything else throws.
                switch (userResponse) {
                    case 1:
                        // setWifiEnabled is only called when isAndroidQOrLater is false.
                        // Otherwise, settings panel argument 5 chooses result 7 or 8, and call
                        // then posts GuideOtherRunnable or GuideEnableWifiRunnable.
                        if (SettingsIntents.isAndroidQOrLater() == false) {
                            // -----------------------------------------------------------------
                            // OS are Wi-Fi available. (Android P or older)
                            // -----------------------------------------------------------------
                            wifiMgr.setWifiEnabled(true);

                            // 接続を待ってから再試行する
                            waitForWifiConnection();
                            // Returning true makes call run another pass with retry true, which
                            // checks Wi-Fi again now that it may be connected.
                            return true;
                        } else {
                            if (SettingsIntents.isSettingsPanelAvailable(5, context)) {
                                // -----------------------------------------------------------------
                                // Android Q or later. (Available settings panel)
                                // -----------------------------------------------------------------
                                resultCode = 7;
                            } else {
                                // -----------------------------------------------------------------
                                // Android Q or later. (Not available settings panel)
                                // -----------------------------------------------------------------
                                resultCode = 8;
                            }
                        }
                        // On Q and later, Wi-Fi is not switched on here; the chosen result sends
                        // the user to a guide after call finishes.
                        break;
                    case 2:
                        resultCode = 2;
                        break;
                    case 8:
                        resultCode = 1;
                        break;
                    default:
                        throw new RuntimeException("");
                }
                return false;
            }

            // With forceRetry, the pass waits up to 20 s for a connection before testing it, even
            // on the first pass.
            if (forceRetry) {
                waitForWifiConnection();
            }

            // -----------------------------------------------------------------------------
            // Wi-Fi available.
            // -----------------------------------------------------------------------------

            if (RestoreGuideUtils.isNetworkConnected(context)) {
                // -------------------------------------------------------------
                // Wi-Fi is connected.
                // -------------------------------------------------------------

                for(;;){

                    // 電波強度が 5 を超えていれば終了
                    int signalLevel = RestoreGuideUtils.getWifiSignalLevel(context);
                    // Only a level above 5 passes: level 5 shows the warning, while level 6 ends
                    // the loop and reaches result 3 below.
                    if (signalLevel > 5) {
                        break;
                    }

                    // Logged only on the first weak reading of this pass; later retries in the
                    // same pass do not log it again.
                    if (intensityLogPending) {
                        intensityLogPending = false;
                        AnalyticsLogger.logScreenView("NWRestoreBadIntensityPhone");
                    }

                    // 電波強度が弱いことを知らせるダイアログを表示
                    mainHandler.post(new ShowIntensityWarningRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask.this));
                    // ダイアログの操作待ち
                    awaitUserResponse();

                    // 2 skips with result 3 and 8 cancels with result 1. 9 only breaks out of the
                    // switch, so the for loop reads the signal again and may show the warning
                    // again.
                    switch (userResponse) {

                        case 2:
                            // スキップ
                            AnalyticsLogger.logScreenView("NWRestoreBadIntensityPhoneSkip");
                            resultCode = 3;
                            return false;
                        case 8:
                            // キャンセル
                            resultCode = 1;
                            return false;
                        case 9:
                            // 再試行
                            if (retryLogPending) {
                                retryLogPending = false;
                                AnalyticsLogger.logScreenView("NWRestoreBadIntensityPhoneRetry");
                            }
                            // 電波強度を再確認する
                            break;
                        default:
                            throw new RuntimeException("");
                    }
                }
                // Reached only once the signal is above 5; this is the same code the skip answer
                // sets, so call handles both cases alike.
                resultCode = 3;
                return false;

            } else {

                // === Wi-Fi接続されていないケース

                CountDownLatch resultLatch = doneLatch;
                // Any printer whose connection type is not 2 falls through to the
                // direct-connection check below.
                if ((printer != null) && (printer.getConnectionType() == 2)) {
                    // -----------------------------------------------------------------
                    // Last connection is AP mode.
                    // -----------------------------------------------------------------
                    AnalyticsLogger.logScreenView(RestoreGuideUtils.getConfirmGuideKey(3));

                    // 確認を通過するまで確認リストを表示し、その間にプリンタが見つかれば成功
                    while (!showDeviceList(3)) {
                        // showDeviceList returned false. For 8 it has already set result 1, so the
                        // pass ends; for 1 a search runs, and if it finds nothing the list is
                        // shown again.
                        if (userResponse == 8) {
                            return false;
                        }
                        // Each search between list views can end the pass early with success
                        // (result 0).
                        if (searchPrinter()) {
                            resultCode = 0;
                            return false;
                        }
                    }
                    // The list was passed (11), so one last search decides between success and the
                    // re-setup prompt.
                    if (searchPrinter()) {
                        resultCode = 0;
                    } else {
                        AnalyticsLogger.logScreenView("NWRestoreResetupPrinter");
                        mainHandler.post(new ResetupPrinterRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask.this));
                        awaitUserResponse();
                        // 1 starts automatic cableless setup with result 6; 2 and 8 both end with
                        // result 2, which call logs as NWRestoreFailed.
                        switch (userResponse) {
                            case 1:
                                // run cableless setup automatically.
                                resultCode = 6;
                                AnalyticsLogger.logScreenView("NWRestoreRunCablelessSetupAuto");
                                // The new latch goes into both doneLatch and resultLatch before
                                // posting, because AutoCablelessSetupRunnable counts down the
                                // task's doneLatch and the worker must await that same object.
                                resultLatch = doneLatch = new CountDownLatch(1);
                                mainHandler.post(new AutoCablelessSetupRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask.this));
                                resultLatch.await();
                                break;
                            case 2:
                            case 8:
                                resultCode = 2;
                                break;
                            default:
                                throw new RuntimeException("");
                        }
                    }
                    // Every outcome of this connection-type-2 branch ends the pass with false.
                    return false;
                }
                // -----------------------------------------------------------------
                // Other connection type.
                // -----------------------------------------------------------------

                // Direct Connection
                boolean isDirectlyConnectable = false;
                // A CLSS_Exception leaves isDirectlyConnectable false, so the model is handled as
                // not supporting direct setup and the router guide follows.
                try {

                    // プリンタのモデルが直接接続のケーブルレスセットアップをサポートしているか
                    isDirectlyConnectable =
                            CLSSUtility.isSupportDirectCablelessSetup(printer.getModelName());
                } catch (CLSS_Exception ex) {
                    // Do nothing.
                }
                if (isDirectlyConnectable) {
                    // -------------------------------------------------------------
                    // The printer model support direct connection.
                    // -------------------------------------------------------------

                    AnalyticsLogger.logScreenView("NWRestoreConfirmConnectRouter");
                    // The worker waits for the answer; 1 leads to the router guide.
                    mainHandler.post(new ConfirmConnectRouterRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask.this));
                    awaitUserResponse();
                    boolean isConnectRouter;
                    // Skip (2) continues to the direct-connection dialog; cancel (8) ends the run.
                    if (userResponse == 1) {    // [OK]
                        isConnectRouter = true;
                    } else {
                        isConnectRouter = false;
                        switch (userResponse) {
                            case 2:
                                break;
                            case 8: // canceled
                                resultCode = 1;
                                return false;
                            default:
                                throw new RuntimeException("");
                        }
                    }
                    // guideConnectRouter sets result 4 or 1 itself before returning.
                    if (isConnectRouter) {
                        // guide to connect to router.
                        guideConnectRouter();
                        return false;
                    } else {

                        AnalyticsLogger.logScreenView("NWRestoreConnectDirectly");
                        // A second prompt after a skip: 1 runs direct cableless setup, 2 fails
                        // with result 2 and 8 cancels with result 1.
                        mainHandler.post(new ConnectDirectlyRunnable(RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask.this));
                        awaitUserResponse();
                        boolean isConnectDirect;
                        if (userResponse == 1) {    // [OK]
                            isConnectDirect = true;
                        } else {
                            isConnectDirect = false;
                            switch (userResponse) {
                                case 2:
                                    resultCode = 2;
                                    break;
                                case 8: // canceled
                                    resultCode = 1;
                                    break;
                                default:
                                    throw new RuntimeException("");
                            }
                        }
                        if (isConnectDirect) {
                            // Result 6 is set before posting, so call neither logs a final status
                            // nor posts a closing screen for this path.
                            resultCode = 6;

                            AnalyticsLogger.logScreenView("NWRestoreRunCablelessSetupDirect");
                            // As in the automatic path, both references hold the new latch, and
                            // the runnable below counts down that same object through doneLatch.
                            resultLatch = doneLatch = new CountDownLatch(1);
                            mainHandler.post(new Runnable() {

                                @Override
                                public final void run() {
                                    // The direct path passes 2 here; the automatic path in
                                    // AutoCablelessSetupRunnable passes 0.
                                    ui.listener.setTaskProgress(2);
                                    doneLatch.countDown();
                                }
                            });
                            resultLatch.await();
                            return false;
                        } else {
                            // The switch above has already set 2 or 1, so for a skip this assigns
                            // the same 2 again.
                            if (userResponse != 8) {
                                resultCode = 2;
                            }
                            return false;
                        }
                    }
                } else {
                    // -------------------------------------------------------------
                    // The printer model not support direct connection.
                    // -------------------------------------------------------------

                    // guide to connect to router.
                    guideConnectRouter();
                    // Models without direct setup go straight to the router guide, whose answer
                    // sets the result.
                    return false;
                }
            }
        }

        /**
         * セットアップモードに応じた確認リストを表示する
         * @param setupMode セットアップモード
         * @return boolean true: 確認通過
         * @throws InterruptedException
         */
        public final boolean showDeviceList(int setupMode) throws InterruptedException {

            // setupMode is captured by the runnable. A label is passed only for modes 0, 1 and 4,
            // so mode 3 from the connection-type-2 branch gets null.
            mainHandler.post(new Runnable() {

                @Override
                public final void run() {
                    ArrayList list = RestoreGuideUtils.buildConfirmList(context, null, setupMode);
                    ui.listener.showTaskResult(
                            (setupMode == 0
                             || setupMode == 1
                             || setupMode == 4) ?
                                context.getString(R.string.restore_network_state_phone_use_case_label) : null,
                            list);
                }
            });
            // Blocks until the user answers the list.
            awaitUserResponse();
            // 1 returns false and leaves the result unchanged, 8 returns false after setting
            // result 1, and 11 returns true; callers tell 1 from 8 by reading userResponse.
            switch (userResponse) {

            case 1:
                return false;

            case 8:
                // -----------------------------------------------------------------
                // Cancel.
                // -----------------------------------------------------------------
                resultCode = 1;
                return false;

            case 11:
                return true;

            default:
                throw new RuntimeException("");
            }
        }
    }

    // ---------------------------------------------------------------------------------

    public RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask task;

    /**
     * ユーザの操作結果を設定し、待機中のタスクを再開させる
     * @param response 操作結果
     */
    public final synchronized void setUserResponse(int response) {
        // The method locks the use case, and each write also locks the task, which is the monitor
        // awaitUserResponse waits on.
        RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask current = this.task;
        synchronized (current) {
            // Stored before responseReceived is set, so the worker reads the new answer when it
            // wakes.
            current.userResponse = response;
        }
        RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask notified = this.task;
        synchronized (notified) {
            notified.responseReceived = true;
            // Wakes the worker blocked in awaitUserResponse; notifyAll must run while holding the
            // task's monitor, or it throws IllegalMonitorStateException.
            notified.notifyAll();
        }
    }

    /**
     * 結果を設定する
     *
     * @param resultCode Result code. (1 or 5)
     */
    public final synchronized void setResultCode(int resultCode) {
        // Only 1 and 5 are accepted; for example, 0 throws IllegalArgumentException.
        if (resultCode != 1 && resultCode != 5) {
            throw new IllegalArgumentException("");
        }
        RestoreNetworkStatePhoneUseCase.RestoreNetworkStateTask current = this.task;
        synchronized (current) {
            int currentResult = current.resultCode;
            // Results 3, 4 and 6, which skip or strong signal, the router guide and cableless
            // setup set, are kept; for example, a current 2 with argument 5 becomes 5.
            if (currentResult != 4
                    && currentResult != 3
                    && currentResult != 6) {
                current.resultCode = resultCode;
            }
        }
    }
}
