/*
 * Runs the direct setup step: asks the printer, through the controller's executor, for its own
 * access point details, then moves the phone onto that network. On Android Q and later it hands
 * the SSID and password to the controller's handler and blocks on a latch; on earlier versions it
 * joins directly with an ApConnector. The outcome goes back in a Bundle whose msg_status is 0 on
 * success, 2 on interruption or cancel, and -1 on a failed join.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CountDownLatch;
import app.net.NetworkUtils;

/**
 * 既存プリンター方式の、ダイレクト設定実行コマンド。<br>
 * プリンター側から、プリンターAPの接続先SSID/PSKなどの情報を取得し、Wi-Fi接続する。<br>
 */
public final class DirectSetupCommand implements SetupController.SetupAction {

    public final SetupController setupJob;

    /**
     * コンストラクタ
     * @param setupJob セットアップ処理の実行インスタンス
     */
    public DirectSetupCommand(SetupController setupJob) {
        this.setupJob = setupJob;
    }

    @Override
    public Bundle execute() throws SetupException {
        Bundle result = new Bundle();
        // 既存プリンター方式のダイレクト設定実行
        boolean sessionEstablished = setupJob.apSetupActive;
        setupJob.apSetupActive = true;
        PrinterApInfo printerApInfo = setupJob.executor
                .executeDirectSetup(sessionEstablished);
        setupJob.apSetupActive = false;

        Context primary = setupJob.context;
        final ApConnector connector = setupJob.activeConnector =
                new ApConnector(primary, 2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            while (true) {
                // A fresh latch is stored on the controller before each message, since a
                // counted-down latch cannot be waited on again.
                setupJob.latch = new CountDownLatch(1);
                Message message = new Message();
                message.what = 11;
                Bundle bundle = new Bundle();
                bundle.putString("ssid", printerApInfo.ssid);
                bundle.putString("password", printerApInfo.password);
                message.setData(bundle);
                Handler handler = setupJob.callbackHandler;
                handler.sendMessage(message);

                try {
                    setupJob.latch.await();
                } catch (InterruptedException e) {
                    result.putInt("msg_status", 2);
                    return result;
                }

                String currentSsid = NetworkUtils.getWifiSsid(primary);
                // Success is judged by the SSID the phone reports after the wait; this return
                // carries no msg_printerap entry.
                if (NetworkUtils.ssidMatches(currentSsid, printerApInfo.ssid)) {
                    setupJob.wifiChanged = false;
                    result.putInt("msg_status", 0);
                    return result;
                } else {
                    CountDownLatch latch = setupJob.latch = new CountDownLatch(1);
                    // On a mismatch message 12 is sent and awaited, then the whole request
                    // repeats; the loop ends only through a return.
                    handler.sendEmptyMessage(12);
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        result.putInt("msg_status", 2);
                        return result;
                    }
                }
            }
        }

        // Reached only below Android Q, since every exit from the loop above is a return.
        int connected = connector.connect(printerApInfo.ssid, printerApInfo.password);
        switch (connected) {
        case -1:
            result.putInt("msg_status", 2);
            break;
        case 1:
            setupJob.wifiChanged = false;
            result.putInt("msg_status", 0);
            result.putParcelable("msg_printerap", printerApInfo);
            break;
        default:
            // 接続失敗
            result.putInt("msg_status", -1);
            break;
        }
        return result;
    }
}
