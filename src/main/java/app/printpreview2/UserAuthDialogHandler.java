/*
 * Binds a two-field user-authentication dialog (user name and password) to the current print
 * setting. onShown fills the fields from SettingsApplier.currentSetting, saves both keys through
 * the controller, and sets the positive button from PrintPreviewController.isPrintableAscii. It
 * also adds a watcher to each field that reruns that check with the other field's current text.
 * onDismissed reads the fields that onShown looked up. Result code 1 stores their text under
 * UserName and UserAuthenticationPassword, any other code resets the controller's flags, and
 * showNext follows in both cases.
 */
package app.printpreview2;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;

public final class UserAuthDialogHandler extends PrintPreviewController.GuideDetailDialog {

    public final PrintPreviewController controller;

    public final FragmentActivity activity;
    /**
     * Assigned only in onShown for the user-authentication tag; if that never happened,
     * onDismissed writes null for the key.
     */
    public EditText userNameField;
    public EditText passwordField;

    public UserAuthDialogHandler(PrintPreviewController owner, FragmentActivity activity) {
        controller = owner;
        this.activity = activity;
        userNameField = null;
        passwordField = null;
    }

    @Override
    public final void onShown(String tag, AlertDialog dialog) {
        if (tag == null) {
            return;
        }

        // Any other non-null tag does nothing at all, including no saving.
        if (tag.equals("PRINT_PREVIEW_INPUT_USER_AUTHENTICATION")) {
            userNameField = (EditText) dialog.findViewById(R.id.user_name_field_415);
            passwordField = (EditText) dialog.findViewById(R.id.password_field);

            // These empty defaults feed the first button check when there is no current setting.
            String username = "";
            String password = "";

            CNMLPrintSetting printSetting = SettingsApplier.currentSetting;
            if (printSetting != null) {
                username = printSetting.getValue("UserName");
                password = printSetting.getValue("UserAuthenticationPassword");

                if (userNameField != null) {
                    userNameField.setText(username);
                }
                if (passwordField != null) {
                    passwordField.setText(password);
                }
            }

            // Save current setting
            controller.saveSetting("UserName");
            controller.saveSetting("UserAuthenticationPassword");

            // -1 is AlertDialog.BUTTON_POSITIVE; both watchers below capture this button, so later
            // edits keep updating the same button.
            Button okButton = (Button) dialog.getButton(-1);

            if (okButton != null) {
                boolean enableOk = PrintPreviewController.isPrintableAscii(username, password);
                okButton.setEnabled(enableOk);
            }

            if (userNameField != null) {
                TextWatcher usernameWatcher = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Pairs the edited user name with the password field's current text; if
                        // that field or its text is missing, the button keeps its previous state.
                        if (okButton != null && passwordField != null &&
                                editable != null && passwordField.getText() != null) {
                            boolean isValid = PrintPreviewController.isPrintableAscii(
                                    editable.toString(),
                                    passwordField.getText().toString());
                            okButton.setEnabled(isValid);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    }
                };
                userNameField.addTextChangedListener(usernameWatcher);
            }

            if (passwordField != null) {
                TextWatcher passwordWatcher = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Same check with the user name field's current text and the edited
                        // password.
                        if (okButton != null && userNameField != null &&
                                editable != null && userNameField.getText() != null) {
                            boolean isValid = PrintPreviewController.isPrintableAscii(
                                    userNameField.getText().toString(),
                                    editable.toString());
                            okButton.setEnabled(isValid);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    }
                };
                passwordField.addTextChangedListener(passwordWatcher);
            }
        }
    }

    @Override
    public final void onDismissed(int resultCode, String tag) {
        if (tag == null) {
            return;
        }

        if (tag.equals("PRINT_PREVIEW_INPUT_USER_AUTHENTICATION")) {
            // Result code 1 writes the typed values, or null for a missing field, as long as
            // currentSetting exists; any other code skips the write and resets the controller's
            // flags.
            if (resultCode == 1) {
                GeniePrintSetting printSetting = SettingsApplier.currentSetting;
                if (printSetting != null) {
                    // Read value
                    String username = userNameField != null && userNameField.getText() != null
                            ? userNameField.getText().toString()
                            : null;
                    String password = passwordField != null && passwordField.getText() != null
                            ? passwordField.getText().toString()
                            : null;

                    // Apply value to setting
                    printSetting.setValue("UserName", username);
                    printSetting.setValue("UserAuthenticationPassword", password);
                }
            } else {
                PrintPreviewController.resetFlags();
            }
            // Reached for every result code, so the controller always continues to its next step.
            controller.showNext(activity);
        }
    }
}
