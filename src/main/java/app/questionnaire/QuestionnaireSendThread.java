package app.questionnaire;

import androidx.annotation.NonNull;

import app.net.WakeLockController;
import app.webarchive.ConnectionRouter;

import java.io.UnsupportedEncodingException;

import jp.co.fenrovex.bsd.ad.libpli.QuestionnaireSender;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import printer.registration.PrinterRegistrar;

/**
 * Thread class for sending questionnaire data to printer.
 */
public final class QuestionnaireSendThread extends Thread {

    // Data to send
    public final String htmlData;

    // Address to send to
    public final String printerAddress;

    // Setting passed to the sender
    public final String settingKey;
    
    // Setting mode
    public final int mode;
    // Notification of send success/failure
    public final SendCallback sendCallback;
    public final int port;
    public final PrinterRegistrar useCase;


    /**
     * Public constructor.
     * 
     * @param html data to send
     * @param address address of target printer
     * @param setting setting passed to the sender
     * @param mode setting mode
     * @param port value passed to the sender
     * @param useCase printer registration use case
     * @param sendCallback result callback
     */
    public QuestionnaireSendThread(@NonNull String html, @NonNull String address, @NonNull String setting, int mode, int port, PrinterRegistrar useCase, @NonNull SendCallback sendCallback) {
        htmlData = html;
        printerAddress = address;
        // Setting value
        settingKey = setting;
        this.mode = mode;
        this.sendCallback = sendCallback;
        this.port = port;
        this.useCase = useCase;
    }

    @Override
    public final void run() {
        // Background priority keeps the send from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        
        // WakeLockを取得(スリープ防止)
        WakeLockController wakeLockController = WakeLockController.getInstance(MyApplication.getAppContext());
        wakeLockController.acquire();

        // Mode 2 maps to 0 and anything else to 1; the same value is passed to performUsage at the
        // end of run.
        int apiSetting = (mode == 2) ? 0 : 1;
        ConnectionRouter.getInstance("set_questionnaire_setting").performAction(apiSetting);

        // The shared sender instance carries the send; no new sender is created per thread.
        QuestionnaireSender backup = QuestionnaireSender.getInstance();

        // Convert to byte array
        byte[] sendBytes;
        try {
            // Java requires every platform to support UTF-8, so the catch branch with the default
            // charset should not be reached.
            sendBytes = htmlData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            sendBytes = htmlData.getBytes();
        }
        
        // Send only if data to send exists
        if (sendBytes != null) {
            // Adapt SendCallback to QuestionnaireSender.SendCallback
            QuestionnaireSender.SendCallback callback = new QuestionnaireSender.SendCallback() {
                // Forwards the sender's result unchanged. run never calls sendCallback itself, so
                // a result reaches the caller only through this adapter.
                @Override
                public void onResult(int result) {
                    sendCallback.onResult(result);
                }
            };
            // The length argument equals the array length, so the whole encoded text is sent. run
            // releases the wake lock as soon as this call returns.
            backup.sendQuestionnaire(
                printerAddress,
                settingKey,
                new QuestionnaireSender.QuestionnaireSendCallbackImpl(this, callback),
                port,
                sendBytes,
                sendBytes.length
            );
        }

        ConnectionRouter.getInstance("set_questionnaire_setting").performUsage(apiSetting);
        
        // Release WakeLock
        wakeLockController.release();
    }
    
}
