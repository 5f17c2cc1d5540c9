/*
 * Keeps a device's PDF direct print option in step with its dialog. When the dialog is shown, it
 * checks the box from the device. When the dialog is confirmed, it writes the box back and
 * re-registers the device. The checkbox found in onShown is kept for onDismissed, so a dismissal
 * without an earlier matching onShown saves nothing.
 */
package app.device.settings;

import android.app.AlertDialog;
import android.widget.CheckBox;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * ○ DeviceDetailFragmentのPDF形式で送るオプションダイアログ
 */
public final class PdfPrintOptionDialogHandler extends DeviceDetailFragment.EmptyDialogListener {

    /** パラメータ */
    public final DeviceDetailFragment owner;
    public final CNMLDevice device;
    /** PDF形式で送る */
    public CheckBox pdfCheckBox;

    public PdfPrintOptionDialogHandler(DeviceDetailFragment owner, CNMLDevice device) {
        this.owner = owner;
        this.device = device;
        this.pdfCheckBox = null;
    }

    @Override
    public final void onShown(String tag, AlertDialog alertDialog) {
        // A null tag or any other tag is ignored.
        if (tag == null || !tag.equals("SELECT_DEVICE_PRINT_OPTION_TAG")) {
            return;
        }
        // PDF形式で送る
        pdfCheckBox = alertDialog.findViewById(R.id.pdf_direct_print_checkbox);
        // PDF形式の初期値
        if (device != null && pdfCheckBox != null) {
            pdfCheckBox.setChecked(device.isUsePDFDirectPrint());
        }
    }

    @Override
    public final void onDismissed(int result, String tag) {
        if (tag != null && tag.equals("SELECT_DEVICE_PRINT_OPTION_TAG")) {
            // Only result 1 saves; any other result leaves the device untouched.
            if (result == 1) {
                // PDF form
                if (device != null && pdfCheckBox != null) {
                    String pdfTypeText = "0";
                    if (pdfCheckBox.isChecked()) {
                        pdfTypeText = "1";
                    }
                    device.setUsePDFDirectPrintType(pdfTypeText);
                    // 変更内容を反映する
                    CNMLDeviceManager.registerDevice(device);
                }
            }
        }
        // Reset on every dismissal, whatever the tag or result.
        owner.setClickedFlg(false);
    }

}
