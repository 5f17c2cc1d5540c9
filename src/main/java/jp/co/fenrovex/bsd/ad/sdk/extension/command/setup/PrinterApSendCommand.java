/*
 * Sends the chosen printer access point details to the printer, then ends setup on the phone side:
 * clears the controller's active flag, releases or restores the Wi-Fi connection according to the
 * Android version, and reports msg_status 0.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.os.Build;
import android.os.Bundle;
import app.wifisetup.WifiNetworkRequester;

/**
 * 既存プリンター方式のプリンターAP情報送信コマンド。<br>
 * 
 */
public final class PrinterApSendCommand implements SetupController.SetupAction {

    public final SetupController setupJob;
    public final PrinterApInfo printerApInfo;

    /**
     * コンストラクタ
     * @param setupJob セットアップ処理の実行インスタンス
     * @param printerApInfo プリンターAP情報
     */
    public PrinterApSendCommand(SetupController setupJob, PrinterApInfo printerApInfo) {
        this.setupJob = setupJob;
        this.printerApInfo = printerApInfo;
    }

    @Override
    public Bundle execute() throws SetupException {
        Bundle result = new Bundle();
        // プリンターAP情報送信
        setupJob.executor.sendPrinterApInfo(printerApInfo);
        setupJob.apSetupActive = false; // セットアップ終了

        // 自動接続状態を切断状態にする。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkRequester.releaseWifiNetwork(setupJob.context);
        } else {
            setupJob.legacyWifi.restoreWifiState();
        }
        setupJob.wifiChanged = false;

        result.putInt("msg_status", 0);
        return result;
    }
}
