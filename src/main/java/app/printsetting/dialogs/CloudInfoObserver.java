/*
 * Handles a Void LiveData event for one of two activities, selected by kind. Kind 0 syncs the
 * print-setting activity's printer settings, passing false. Any other kind marks the app-info
 * cloud entry as shown in the printing activity's preference store. It also copies the stored
 * minimum version code to a second key.
 */
package app.printsetting.dialogs;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.printing.IJPrintingActivity;

import app.consent.DefaultPrefs;

public final class CloudInfoObserver implements Observer {
    public final int kind;
    public final PrinterConnectActivity owner;

    public CloudInfoObserver(PrinterConnectActivity printerConnectActivity, int kind) {
        this.kind = kind;
        this.owner = printerConnectActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                Void value = (Void) obj;
                IJPrintSettingActivity.syncPrinterSettings((IJPrintSettingActivity) this.owner, false);
                return;
            default:
                Void changedValue = (Void) obj;
                IJPrintingActivity iJPrintingActivity = (IJPrintingActivity) this.owner;
                DefaultPrefs store = iJPrintingActivity.printerStatusViewModel.appInfoService.cloudSaver.preferenceStore;
                store.put(Boolean.TRUE, "app_info_cloud.show_app");
                // put takes the value first and the key second. If no minimum version code is
                // stored, Integer.MAX_VALUE is copied instead.
                store.put(store.preferences.getInt("app_info_cloud.min_version_code", Integer.MAX_VALUE), "app_info_cloud.min_version_code_app");
                return;
        }
    }
}
