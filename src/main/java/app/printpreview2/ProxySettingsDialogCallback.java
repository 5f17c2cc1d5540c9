package app.printpreview2;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import print.ui.DialogUtils;

/**
 * The proxy settings dialog asked before printing. OK applies the proxy through DialogUtils, any
 * other result keeps it as it was and resets the flags. showNext runs either way.
 */
public final class ProxySettingsDialogCallback extends PrintPreviewController.PrintDialog {
    public final PrintPreviewController controller;
    public final FragmentActivity activity;
    public LinearLayout settingsLayout;
    public CheckBox checkBox;
    public EditText hostField;
    public EditText portField;
    public EditText userField;
    public EditText passwordField;
    public boolean wasEnabled;

    public ProxySettingsDialogCallback(PrintPreviewController owner, FragmentActivity activity) {
        this.controller = owner;
        this.activity = activity;
    }

    @Override
    public final void onShown(String tag, AlertDialog dialog) {
        if (!"SETTING_PROXY".equals(tag)) {
            return;
        }
        settingsLayout = dialog.findViewById(R.id.layout_advanced_relation);
        checkBox = dialog.findViewById(R.id.allow_direct_connection_checkbox);
        hostField = dialog.findViewById(R.id.edit_proxy_ip1);
        portField = dialog.findViewById(R.id.edit_proxy_ip2);
        userField = dialog.findViewById(R.id.edit_proxy_ip3);
        passwordField = dialog.findViewById(R.id.edit_proxy_ip4);
        if (checkBox == null) {
            return;
        }
        wasEnabled = DialogUtils.onSettingDialogShown(dialog, settingsLayout, checkBox,
                hostField, portField, userField, passwordField);
    }

    @Override
    public final void onDismissed(int resultCode, String tag) {
        if (!"SETTING_PROXY".equals(tag)) {
            return;
        }
        if (checkBox != null) {
            DialogUtils.onSettingDialogDismissed(resultCode, wasEnabled, checkBox,
                    hostField, portField, userField, passwordField);
        }
        if (resultCode != 1) {
            PrintPreviewController.resetFlags();
        }
        controller.showNext(activity);
    }
}
