package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import android.app.AlertDialog;
import android.widget.CheckBox;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import dialoglistener.BaseDialogListener;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * 印刷オプション（PDF ダイレクト印刷）ダイアログの結果を機器へ反映します。
 */
public class PrintOptionDialogHandler extends BaseDialogListener implements CNDECustomDialog.DialogListener {

    private final CNDEDeviceDetailsFragment owner;

    private final CNMLDevice device;

    private CheckBox pdfCheckBox;

    public PrintOptionDialogHandler(CNDEDeviceDetailsFragment owner, CNMLDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void onDialogShown(String tag, AlertDialog alertDialog) {
        if (!"SELECT_DEVICE_PRINT_OPTION_TAG".equals(tag)) {
            return;
        }
        pdfCheckBox = alertDialog.findViewById(R.id.pdf_direct_print_checkbox);
        if (device != null && pdfCheckBox != null) {
            pdfCheckBox.setChecked(device.isUsePDFDirectPrint());
        }
    }

    @Override
    public void onDialogDismissed(String tag, int result) {
        if ("SELECT_DEVICE_PRINT_OPTION_TAG".equals(tag) && result == 1
                && device != null && pdfCheckBox != null) {
            device.setUsePDFDirectPrintType(pdfCheckBox.isChecked() ? "1" : "0");
            CNMLDeviceManager.registerDevice(device);
        }
        owner.setClickedFlg(false);
    }
}
