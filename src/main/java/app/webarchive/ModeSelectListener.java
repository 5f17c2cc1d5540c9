package app.webarchive;

import app.capability.PrinterSettingsSummary;
import app.printer.model.SupportedModelChecker;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.Printer;

/**
 * モード選択時の接続チェックリスナー
 * プリンター接続後にRemoteUI表示を継続する
 */
public final class ModeSelectListener implements PrinterConnectActivity.ConnectionCallback {

    /**
     * 証明書確認を行うか
     */
    public final boolean checkCertificate;

    /**
     * 選択モード
     */
    public final int mode;

    /**
     * ホスト
     */
    public final RemoteUiController controller;

    /**
     * 未接続時のメッセージ表示用デバイス
     */
    public final PrinterDevice device;

    /**
     * コンストラクタ
     * @param host ホスト
     * @param modeId 選択モード
     * @param certCheck 証明書確認を行うか
     * @param offlineDevice 未接続時のメッセージ表示用デバイス
     */
    public ModeSelectListener(RemoteUiController host, int modeId, boolean certCheck, PrinterDevice offlineDevice) {
        this.controller = host;
        this.mode = modeId;
        this.checkCertificate = certCheck;
        this.device = offlineDevice;
    }

    /**
     * 接続コールバック
     * @param connected 接続プリンター
     */
    @Override
    public void onResult(Printer connected) {
        // Only a PrinterDevice counts as connected. Anything else, null included, shows the error
        // for the offline device.
        if (connected instanceof PrinterDevice) {
            controller.printer = (PrinterDevice) connected;
            int remoteTab = mode;
            // Mode 9 uses a fixed page name, empty for managed models and "index.html"
            // otherwise, instead of one taken from the tab index. Set before the guide dialog
            // too, whose continue button connects with them.
            if (remoteTab == 9) {
                if (SupportedModelChecker.INSTANCE.isSupportedModel(controller.printer)) {
                    controller.deviceName = "";
                }
                else {
                    controller.deviceName = "index.html";
                }
            }
            else {
                controller.deviceName = controller.printer.getRemoteUiUrlParts(controller.tabIndex);
            }
            controller.pendingName = controller.printer.getRemoteUiUrlPartsByWiFi(controller.tabIndex);
            // Remote UI goes ahead only when this value is 2. Any other value shows the guide
            // dialog and stops here.
            if (controller.printer.getRemoteCertificationGuide() == 2) {
                // In mode 9, a null Wi-Fi URL part skips the certificate step and connects
                // directly.
                if (remoteTab == 9 && controller.pendingName == null) {
                    RemoteUiController.startConnection(controller);
                }
                else if (!checkCertificate || !PrinterSettingsSummary.openRemoteUi(controller.printer, controller.activity, controller.serviceHelper)) {
                    RemoteUiController.startConnection(controller);
                }
            } else {
                RemoteUiController.SetupHelpDialog dialog = new RemoteUiController.SetupHelpDialog();
                dialog.controller = controller;
                dialog.show(controller.activity.getSupportFragmentManager(), "TAG_DIALOG_GUIDE_REMOTEUI_FRAGMENT");
                return;
            }
        }
        else {
            controller.activity.showConnectionError(device);
        }
    }
}
