/*
 * Drives the WebDAV port input dialog on a device's detail screen. onShown keeps the dialog on the
 * owner, fills it with the stored value and replaces the positive button's handler, so the dialog
 * stays open until the input validates. A valid entry is stored on the owner and the dialog
 * fragment closes with result 1. onDismissed then normalizes the value, sets it on the target
 * printer and registers the device.
 */
package app.device.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import device.session.RemotePrinter;
import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class PortDialogCallback extends DeviceDetailFragment.EmptyDialogListener {
    public final Runnable refreshTask;
    public final View.OnClickListener okClickListener;
    public final RemotePrinter target;
    public final DeviceDetailFragment owner;

    public PortDialogCallback(DeviceDetailFragment detail, RemotePrinter target) {
        this.owner = detail;
        this.target = target;
        // Re-applies the input selection through the owner; it is posted half a second after the
        // dialog shows.
        this.refreshTask = new Runnable() {
            @Override
            public void run() {
                DeviceDetailFragment.selectDialogText(owner, owner.portInputDialog);
            }
        };

        this.okClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = owner.portInputDialog;
                String inp = null;
                // Without a dialog the input stays null, which Integer.parseInt rejects with
                // NumberFormatException, so it counts as invalid.
                if (dialog != null) {
                    EditText edt = dialog.findViewById(R.id.webdav_path_input);
                    inp = edt.getText().toString();
                }
                // Port must be in the range 1024-65535.
                boolean isValid = false;
                try {
                    int port = Integer.parseInt(inp);
                    // For example, "8080" passes, while "80", "70000" and "abc" do not.
                    if (1024 <= port && port <= 65535) {
                        isValid = true;
                    }
                } catch (NumberFormatException ignored) {
                }

                if (!isValid) {
                    FragmentManager fmgr = owner.getActivityFragmentManager();
                    if (fmgr != null) {
                        final String tag = "SELECT_DEVICE_WEBDAV_PORT_ALERT_TAG";
                        // Looking up the tag first keeps repeated taps from stacking several alert
                        // dialogs.
                        Fragment fragment = fmgr.findFragmentByTag(tag);
                        if (fragment == null) {
                            ConfirmDialog.newWithMessageIds(owner.new PortAlertListener(),
                                    R.string.alert_dialog_webdav_port_title, R.string.alert_dialog_webdav_port_body,
                                    0, true).show(fmgr, tag);
                        }
                    }
                } else {
                    if (inp != null) {
                        owner.webDavPath = inp;
                    }
                    ConfigDialog dialogFragment = owner.webDavPortDialog;
                    // Result 1 is what onDismissed checks before saving the port. The owner's
                    // reference is dropped after dismissing.
                    dialogFragment.resultCode = 1;

                    Dialog dlg = dialogFragment.getDialog();
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    owner.webDavPortDialog = null;
                }
            }
        };
    }

    @Override
    public void onShown(String tag, AlertDialog dialog) {
        owner.portInputDialog = dialog;

        EditText portInput = dialog.findViewById(R.id.webdav_path_input);
        portInput.setText(owner.webDavPath);
        portInput.selectAll();

        Button btn;
        btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Setting the listener after the dialog is shown replaces AlertDialog's default handling,
        // which would dismiss the dialog on any press.
        btn.setOnClickListener(okClickListener);
        owner.mainHandler.postDelayed(refreshTask, 500);
    }

    @Override
    public void onDismissed(int resultCode, String tag) {
        // Only a positive close of the port dialog itself updates the printer.
        if ("SELECT_DEVICE_WEBDAV_PORT_TAG".equals(tag) && resultCode == 1) {
            try {
                // Trim leading zeros.
                int port = Integer.parseInt(owner.webDavPath);
                owner.webDavPath = String.valueOf(port);
            } catch (NumberFormatException ignored) {
            }
            this.target.setWebDavPort(owner.webDavPath);
            CNMLDeviceManager.registerDevice(this.target);
        }
    }
}
