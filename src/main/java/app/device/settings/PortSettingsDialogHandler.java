/*
 * Fills the port settings dialog from a device when it is shown. On confirmation, it writes the
 * custom name, LPR queue name, print port and byte count option back, then updates and
 * re-registers the device. Views found in onShown are kept in fields for onDismissed, so onShown
 * with the matching tag must come first, and any view missing from the dialog is skipped in both
 * steps. The soft keyboard is closed for both text fields on every matching dismissal, and the
 * owner's clicked flag is cleared on every dismissal.
 */
package app.device.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.lantedor.UpdateKeyList;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * ○ DeviceDetailFragmentのポート設定ダイアログ
 * */
public final class PortSettingsDialogHandler extends DeviceDetailFragment.EmptyDialogListener {

    /** パラメータ */
    public final DeviceDetailFragment owner;
    public final CNMLDevice device;
    /** 手動設定にする */
    public ViewGroup manualSection;
    /** 名称 */
    public EditText customNameField;
    /** Queue名 */
    public EditText lprQueueField;
    /** ポート設定 */
    public RadioGroup portRadioGroup;
    /** Byte Count 設定 */
    public CheckBox byteCountCheckBox;

    public PortSettingsDialogHandler(DeviceDetailFragment owner, CNMLDevice device) {
        this.owner = owner;
        this.device = device;
        this.manualSection = null;
        this.customNameField = null;
        this.lprQueueField = null;
        this.portRadioGroup = null;
        this.byteCountCheckBox = null;
    }

    @Override
    public final void onShown(String tag, AlertDialog alertDialog) {
        if (tag == null || !tag.equals("SELECT_DEVICE_PORT_SETTING_TAG")) {
            return;
        }
        // 手動設定にする
        manualSection = alertDialog.findViewById(R.id.manual_section);
        // 名称
        customNameField = alertDialog.findViewById(R.id.custom_name_edit_text);
        // Queue名
        lprQueueField = alertDialog.findViewById(R.id.lpr_queue_edit_text);
        // ポート設定
        portRadioGroup = alertDialog.findViewById(R.id.port_number_radio_group);
        // Byte Count 設定
        byteCountCheckBox = alertDialog.findViewById(R.id.byte_count_checkbox);
        // 手動登録でない場合Byte Count 設定は見せない
        int isUseByteCheckBox = device != null && device.isManuallyRegister()
                ? View.VISIBLE
                : View.GONE;
        // The manual section is always hidden on show, whatever the device.
        if (manualSection != null) {
            manualSection.setVisibility(View.GONE);
        }
        // Visible only for a manually registered device; a null device hides it.
        if (byteCountCheckBox != null) {
            byteCountCheckBox.setVisibility(isUseByteCheckBox);
        }
        // Defaults used when there is no device: empty texts and port "0".
        String name = "";
        String lprQueueName = "";
        String printPort = "0";
        if (device != null) {
            // 名称
            name = device.getCustomName();
            // Queue名
            lprQueueName = device.getLPRQueueName();
            // ポート設定
            printPort = device.getPrintPort();
        }
        if (customNameField != null) {
            customNameField.setText(name);
        }
        if (lprQueueField != null) {
            lprQueueField.setText(lprQueueName);
        }
        // A null print port leaves no button checked; "1" checks port 1, and "0" or any other
        // value, e.g. "9", checks port 0.
        if (printPort != null && portRadioGroup != null) {
            switch (printPort) {
                case "0":
                    portRadioGroup.check(R.id.port_value_0_radio_button);
                    break;
                case "1":
                    portRadioGroup.check(R.id.port_value_1_radio_button);
                    break;
                default:
                    portRadioGroup.check(R.id.port_value_0_radio_button);
                    break;
            }
        }
        // Byte Count 設定 の初期値
        if (byteCountCheckBox != null && device != null) {
            byteCountCheckBox.setChecked(device.isUseByteCount());
        }
    }

    @Override
    public final void onDismissed(int result, String tag) {
        if (tag != null && tag.equals("SELECT_DEVICE_PORT_SETTING_TAG")) {
            // The keyboard is hidden for both fields whatever the result, before any values are
            // read.
            InputMethodManager imm = (InputMethodManager)MyApplication.
                    getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (customNameField != null) {
                imm.hideSoftInputFromWindow(customNameField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (lprQueueField != null) {
                imm.hideSoftInputFromWindow(lprQueueField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Only result 1 saves changes; other results just close the keyboard and clear the
            // flag.
            if (result == 1) {
                if (device != null) {
                    // 名称
                    if (customNameField != null) {
                        String name = customNameField.getText().toString();
                        device.setCustomName(name);
                    }
                    // Queue名
                    if (lprQueueField != null) {
                        String name = lprQueueField.getText().toString();
                        device.setLPRQueueName(name);
                    }
                    // ポート設定
                    if (portRadioGroup != null) {
                        int checkId = portRadioGroup.getCheckedRadioButtonId();
                        // Any other id saves port "1", including -1 when nothing is checked.
                        if (checkId == R.id.port_value_0_radio_button) {
                            device.setPrintPort("0");
                        } else {
                            device.setPrintPort("1");
                        }
                    }
                    // Byte Count 設定
                    if (byteCountCheckBox != null) {
                        String byteCountTypeText = "1";
                        // The value is written even when the box was hidden, and then it still
                        // holds the state set from the device in onShown.
                        if (!byteCountCheckBox.isChecked()) {
                            byteCountTypeText = "0";
                        }
                        device.setUseByteCountType(byteCountTypeText);
                    }
                    // 変更内容を反映する
                    device.update(UpdateKeyList.updateKeys);
                    CNMLDeviceManager.registerDevice(device);
                }
            }
        }
        // Cleared on every dismissal, whatever the tag or result.
        owner.setClickedFlg(false);
    }

}
