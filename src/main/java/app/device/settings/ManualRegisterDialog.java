/*
 * Handles the shown and dismissed events of the manual address registration dialog of a device
 * search fragment. When the dialog with the registration tag is shown, it looks up the input
 * views, fills default values and enables OK only while the address field has text. When that
 * dialog closes with button id 1, it writes the entered values into the device settings, wraps
 * them in a PrintServerDeviceInfo, hands that to the fragment and stops the search timer. Any
 * other dismissal clears the fragment's click flag.
 */
package app.device.settings;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.analytics.AnalyticsLogger;
import app.lantedor.CanonDevice;
import app.printer.discovery2.PrintServerDeviceInfo;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class ManualRegisterDialog extends DeviceSearchFragment.EmptyDialogListener {

    public final DeviceSearchFragment fragment;

    public ViewGroup manualContainer;

    public EditText ipAddressEdit;

    public EditText portEdit;

    public final CanonDevice settings;

    public RadioGroup protocolGroup;

    public CheckBox useByteCountCheck;

    public ManualRegisterDialog(DeviceSearchFragment fragment, CanonDevice settings) {

        this.fragment = fragment;

        this.settings = settings;

        manualContainer = null;

        ipAddressEdit = null;

        portEdit = null;

        protocolGroup = null;

        useByteCountCheck = null;
    }

    @Override
    public void onDialogShown(String tagName, AlertDialog dialog) {

        // Events for other tags are ignored, so the view fields stay null until this dialog has
        // been shown once.
        if (tagName != null && tagName.equals("SELECT_DEVICE_REGIST_IPADDRESS_TAG")) {
            manualContainer = (ViewGroup) dialog.findViewById(R.id.selectdevice_registaddress_container);

            ipAddressEdit = (EditText) dialog.findViewById(R.id.edit_ipaddress);

            portEdit = (EditText) dialog.findViewById(R.id.edit_port_lpr);

            protocolGroup = (RadioGroup) dialog.findViewById(R.id.selectdevice_protocol_select_radio_group);

            useByteCountCheck = (CheckBox) dialog.findViewById(R.id.checkbox_byte_count);

            // The byte count checkbox is shown only for manually registered settings; the
            // container itself is always made visible.
            int visibility = settings.isManuallyRegister() ? View.VISIBLE : View.GONE;
            if (manualContainer != null) {
                manualContainer.setVisibility(View.VISIBLE);
            }

            if (useByteCountCheck != null) {
                useByteCountCheck.setVisibility(visibility);
            }
            // デフォルト値設定
            String port = MyApplication.getAppContext().getString(R.string.str_additional_default_port);

            if (ipAddressEdit != null) {
                ipAddressEdit.setText("");
            }

            if (portEdit != null) {
                portEdit.setText(port);
            }

            if (protocolGroup != null) {
                protocolGroup.check(R.id.selectdevice_protocol_select_raw);
            }

            if (useByteCountCheck != null) {
                useByteCountCheck.setChecked(settings.isUseByteCount());
            }
            final Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Without an address field the OK button stays disabled; otherwise the watcher enables
            // it whenever the field holds text and disables it when the field is emptied.
            if (ipAddressEdit == null) {
                // disable button when the ip address field is missing
                okButton.setEnabled(false);
            } else {
                ipAddressEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String enteredString = s.toString();
                        boolean enable = !enteredString.isEmpty();
                        okButton.setEnabled(enable);

                    }
                });
            }

            // Setting the text again after the watcher is attached fires afterTextChanged with an
            // empty string, so the OK button starts out disabled.
            if (ipAddressEdit != null) {
                ipAddressEdit.setText("");
                ipAddressEdit.selectAll();
            }
        }
    }

    @Override
    public void onDialogDismissed(int buttonId, String tagName) {

        // Only button id 1 on this tag registers the device; every other dismissal, including
        // other tags, goes to the else branch.
        if (tagName != null && tagName.equals("SELECT_DEVICE_REGIST_IPADDRESS_TAG") && buttonId == 1) {

            String device_ip = "";
            String lpr_queue = "";
            // The print port defaults to "1" and becomes "0" only when the raw radio is checked;
            // if any of the three views is null, address and queue stay empty and the port stays
            // "1".
            String lpr_port = "1";

            if (ipAddressEdit != null && portEdit != null && protocolGroup != null) {
                device_ip = ipAddressEdit.getText().toString();
                lpr_queue = portEdit.getText().toString();
                if (protocolGroup.getCheckedRadioButtonId() == R.id.selectdevice_protocol_select_raw) {
                    lpr_port = "0";
                }
            }

            // byteカウントの有効無効を判断する
            String useByteCountType = "1"; // デフォルトは有効
            if (useByteCountCheck != null) {
                if (!useByteCountCheck.isChecked()) {
                    // チェックが入っていない場合のみ無効にする
                    useByteCountType = "0";
                }
            }
            // The values are written into the same settings object that was passed to the
            // constructor, viewed through its CNMLDevice type.
            CNMLDevice info = settings;
            // 入力値をdata領域に保存
            info.setCustomName(device_ip);
            info.setLPRQueueName(lpr_queue);
            info.setPrintPort(lpr_port);
            info.setUseByteCountType(useByteCountType);

            PrintServerDeviceInfo obj = new PrintServerDeviceInfo(info);

            final DeviceSearchFragment ownerFragment = fragment;
            ownerFragment.finishWithDevice(obj);
            AnalyticsLogger.logEventWithPrinterName("ep_wifi_search_manual", "PrintServer");
            // click flag
            ownerFragment.setClickedFlg(true);
            // After the device is handed over, tracking is reset and the search timer is cancelled
            // and dropped, so the fallback timer task cannot fire afterwards.
            DeviceSearchFragment.resetDeviceTracking(((MainActivity) ownerFragment.requireActivity()).printerRegistrar);
            if (ownerFragment.searchTimer != null) {
                ownerFragment.searchTimer.cancel();
            }
            ownerFragment.searchTimer = null;


        } else {
            fragment.setClickedFlg(false);
        }
    }
}
