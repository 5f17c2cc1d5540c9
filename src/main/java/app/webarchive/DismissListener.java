/*
 * Connection-result callback that continues the remote UI flow through
 * RemoteUiController.startConnection once a printer connects. Otherwise it has the host activity
 * show a connection error for the stored offline device.
 */
package app.webarchive;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.Printer;

/**
 * 接続結果リスナー
 * 接続結果に応じた処理を行う
 */
public final class DismissListener implements PrinterConnectActivity.ConnectionCallback {

    /**
     * 未接続時のメッセージ表示用デバイス
     */
    public final PrinterDevice device;

    /**
     * ホスト
     */
    public final RemoteUiController controller;

    /**
     * コンストラクタ
     * @param host ホスト
     * @param offlineDevice 未接続時のメッセージ表示用デバイス
     */
    public DismissListener(RemoteUiController host, PrinterDevice offlineDevice) {
        this.controller = host;
        this.device = offlineDevice;
    }

    /**
     * 接続コールバック
     * @param connected 接続プリンター
     */
    @Override
    public void onResult(Printer connected) {
        // Only the SDK PrinterDevice type counts as connected. A null result or any other Printer
        // type leads to the error message instead.
        if (connected instanceof PrinterDevice) {
            RemoteUiController.startConnection(controller);
        }
        else {
            //未接続時のメッセージ表示
            controller.activity.showConnectionError(device);
        }
    }
}
