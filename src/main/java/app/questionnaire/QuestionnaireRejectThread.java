package app.questionnaire;

import androidx.annotation.NonNull;

import app.net.WakeLockController;
import app.webarchive.ConnectionRouter;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterConfigSender;

/**
 * Thread that sends the questionnaire reject configuration to a printer.
 */
public final class QuestionnaireRejectThread extends Thread {
    
    // Questionnaire state written to the device configuration
    public final int questionnaireState = 3;
    
    // setting
    public final int settingValue;
    public final String printerAddress;
    public final int port;
    public final ResultCallback callback;

    // PrinterConfigSender to send request to printer
    public final PrinterConfigSender printerExtension = new PrinterConfigSender();
    
    /**
     * Public constructor.
     * 
     * @param address IP address of target printer
     * @param port Port of printer (configuration port)
     * @param setting 設定値
     * @param callback 結果通知のコールバック
     */
    public QuestionnaireRejectThread(@NonNull String address, int port, int setting, @NonNull ResultCallback callback) {
        printerAddress = address;
        this.port = port;
        this.settingValue = setting;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Background priority keeps the network exchange from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        
        // WakeLockを取得(スリープ防止)
        WakeLockController wakeLockController = WakeLockController.getInstance(MyApplication.getAppContext());
        // Held across the whole exchange, including both ConnectionRouter calls.
        wakeLockController.acquire();
        
        // Stays 1 when the send is interrupted
        int result = 1;
        // Setting 2 maps to 0 and any other value to 1. The same value goes to performAction here
        // and performUsage later, so the two calls pair up.
        int apiSetting = (settingValue == 2) ? 0 : 1;
        ConnectionRouter.getInstance("set_questionnaire_reject_setting").performAction(apiSetting);

        // Create CLSSConfigurationDeviceInfo object
        CLSSConfigurationDeviceInfo deviceInfo = new CLSSConfigurationDeviceInfo();
        deviceInfo.init();
        // questionnaireState is always 3, so settingValue changes only the ConnectionRouter value,
        // not what the printer receives.
        deviceInfo.questionnaire_state = questionnaireState;

        // Send configuration
        try {
            // Any non-zero sender status becomes -1, so the callback sees 0 for success, -1 for
            // failure and 1 if interrupted.
            result = (printerExtension.sendConfiguration(printerAddress, port, deviceInfo) == 0) ? 0 : -1;
        } catch (InterruptedException e) {
            // スレッドの割り込み状態を保持
            Thread.currentThread().interrupt();
        }
        
        ConnectionRouter.getInstance("set_questionnaire_reject_setting").performUsage(apiSetting);
        
        // Release WakeLock
        wakeLockController.release();
        
        // Called on this thread, after the wake lock has been released.
        callback.onResult(result);
    }
}
