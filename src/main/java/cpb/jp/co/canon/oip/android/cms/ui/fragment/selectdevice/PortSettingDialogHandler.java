package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.lantedor.UpdateKeyList;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import dialoglistener.BaseDialogListener;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * ポート設定ダイアログ（名称、LPR キュー名、ポート、バイトカウント）の結果を機器へ反映します。
 */
public class PortSettingDialogHandler extends BaseDialogListener implements CNDECustomDialog.DialogListener {

    private final CNDEDeviceDetailsFragment owner;

    private final CNMLDevice device;

    private EditText customNameField;

    private EditText lprQueueField;

    private RadioGroup portRadioGroup;

    private CheckBox byteCountCheckBox;

    public PortSettingDialogHandler(CNDEDeviceDetailsFragment owner, CNMLDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void onDialogShown(String tag, AlertDialog alertDialog) {
        if (!"SELECT_DEVICE_PORT_SETTING_TAG".equals(tag)) {
            return;
        }
        customNameField = alertDialog.findViewById(R.id.custom_name_edit_text);
        lprQueueField = alertDialog.findViewById(R.id.lpr_queue_edit_text);
        portRadioGroup = alertDialog.findViewById(R.id.port_number_radio_group);
        byteCountCheckBox = alertDialog.findViewById(R.id.byte_count_checkbox);
        byteCountCheckBox.setVisibility(device.isManuallyRegister() ? View.VISIBLE : View.GONE);
        customNameField.setText(device.getCustomName());
        lprQueueField.setText(device.getLPRQueueName());
        portRadioGroup.check("1".equals(device.getPrintPort())
                ? R.id.port_value_1_radio_button : R.id.port_value_0_radio_button);
        byteCountCheckBox.setChecked(device.isUseByteCount());
    }

    @Override
    public void onDialogDismissed(String tag, int result) {
        if ("SELECT_DEVICE_PORT_SETTING_TAG".equals(tag) && result == 1 && customNameField != null) {
            device.setCustomName(customNameField.getText().toString());
            device.setLPRQueueName(lprQueueField.getText().toString());
            device.setPrintPort(portRadioGroup.getCheckedRadioButtonId()
                    == R.id.port_value_0_radio_button ? "0" : "1");
            device.setUseByteCountType(byteCountCheckBox.isChecked() ? "1" : "0");
            device.update(UpdateKeyList.updateKeys);
            CNMLDeviceManager.registerDevice(device);
        }
        owner.setClickedFlg(false);
    }
}
