/*
 * Binds a three-field dialog (document name, user name, secured password) to the current print
 * setting. onShown fills the fields from SettingsApplier.currentSetting, has the controller save
 * the current values, and sets the positive button from PrintPreviewController.isValidSecuredJob.
 * It also attaches one watcher per field that reruns that check whenever any field changes.
 * onDismissed reads the same fields back, so it relies on onShown having looked them up first.
 * With result code 1 it writes the text into the setting, otherwise it resets the controller's
 * flags, and in both cases it continues through showNext.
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

public final class ConfirmSecuredDialogHandler extends PrintPreviewController.UserAuthDialog {

    public final PrintPreviewController controller;

    public final FragmentActivity activity;
    /**
     * Assigned in onShown, then read by onDismissed and by the watchers; if the secured dialog was
     * never shown it stays null, and onDismissed stores null for its key.
     */
    public EditText documentNameField;
    public EditText userNameField;
    public EditText securedPasswordField;

    public ConfirmSecuredDialogHandler(PrintPreviewController owner, FragmentActivity activity) {
        controller = owner;
        this.activity = activity;
        documentNameField = null;
        userNameField = null;
        securedPasswordField = null;
    }

    @Override
    public final void onShown(String tag, AlertDialog dialog) {
        // These stay null when there is no current setting, so the first button check and the
        // user-management test below then see null.
        String documentName = null;
        String userName = null;
        String securedPassword = null;
        String userManagement = null;

        if (tag == null) {
            return;
        }

        // Only the secured tag triggers the view lookup, but everything after this block runs for
        // any non-null tag and uses whatever fields an earlier lookup stored.
        if (tag.equals("PRINT_PREVIEW_CONFIRM_SECURED")) {
            documentNameField = (EditText) dialog.findViewById(R.id.document_name_field);
            userNameField = (EditText) dialog.findViewById(R.id.user_name_field);
            securedPasswordField = (EditText) dialog.findViewById(R.id.secured_password_field);
        }

        CNMLPrintSetting printSetting = SettingsApplier.currentSetting;
        if (printSetting != null) {
            documentName = printSetting.getValue("DocumentName");
            userName = printSetting.getValue("UserName");
            securedPassword = printSetting.getValue("SecuredPassword");
            userManagement = printSetting.getValue("UserManagement");

            if (documentNameField != null) {
                documentNameField.setText((documentName));
            }
            if (userNameField != null) {
                userNameField.setText((userName));
                // Under ManagementUserAuthentication the user name is shown but locked, and its
                // current value is not saved below.
                if ("ManagementUserAuthentication".equals(userManagement)) {
                    userNameField.setEnabled((false));
                }
            }
            if (securedPasswordField != null) {
                securedPasswordField.setText((securedPassword));
            }
        }

        // Save current setting
        controller.saveSetting("DocumentName");
        // Mirrors the lock above; when userManagement is null because there is no current setting,
        // UserName is saved as well.
        if (!"ManagementUserAuthentication".equals(userManagement)) {
            controller.saveSetting("UserName");
        }
        controller.saveSetting("SecuredPassword");

        // -1 is AlertDialog.BUTTON_POSITIVE; its first state comes from the values read from the
        // setting, not from the field text.
        Button button = (Button) dialog.getButton(-1);

        if (button != null) {
            boolean isSecuredjobValid = PrintPreviewController.isValidSecuredJob(documentName, userName, securedPassword);
            button.setEnabled((isSecuredjobValid));
        }

        if (documentNameField != null) {
            TextWatcher documentNameWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Rechecks with this field's new text plus the other two fields' current text;
                    // when another field or its text is missing, the button keeps its previous
                    // state.
                    if (button != null && userNameField != null && securedPasswordField != null &&
                            editable != null && userNameField.getText() != null &&
                            securedPasswordField.getText() != null) {
                        boolean isValidSecuredJob = (PrintPreviewController.isValidSecuredJob(editable.toString(),
                                userNameField.getText().toString(),
                                securedPasswordField.getText().toString()));
                        button.setEnabled((isValidSecuredJob));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
                }

                @Override
                public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
                }
            };
            documentNameField.addTextChangedListener(documentNameWatcher);
        }

        if (userNameField != null) {
            TextWatcher userNameWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Same check as the document-name watcher, with the edited text in the
                    // user-name position.
                    if (button != null && documentNameField != null && securedPasswordField != null &&
                            editable != null && documentNameField.getText() != null &&
                            securedPasswordField.getText() != null) {
                        boolean isValidSecuredJob = PrintPreviewController.isValidSecuredJob(
                                documentNameField.getText().toString(),
                                editable.toString(),
                                securedPasswordField.getText().toString());
                        button.setEnabled((isValidSecuredJob));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
                }

                @Override
                public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
                }
            };
            userNameField.addTextChangedListener(userNameWatcher);
        }

        if (securedPasswordField != null) {
            TextWatcher passwordWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Same check again, with the edited text as the secured password.
                    if (button != null && documentNameField != null && userNameField != null &&
                            editable != null && documentNameField.getText() != null &&
                            userNameField.getText() != null) {
                        boolean isValidSecuredJob = PrintPreviewController.isValidSecuredJob(
                                documentNameField.getText().toString(),
                                userNameField.getText().toString(),
                                editable.toString());
                        button.setEnabled((isValidSecuredJob));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
                }

                @Override
                public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
                }
            };
            securedPasswordField.addTextChangedListener(passwordWatcher);
        }
    }

    @Override
    public final void onDismissed(int resultCode, String tag) {
        String documentName;
        String userName;
        String securedPassword;

        if (tag == null) {
            return;
        }

        if (tag.equals("PRINT_PREVIEW_CONFIRM_SECURED")) {
            // Result code 1 copies each field's text into the setting, and a missing field gives
            // null for its key; any other code leaves the setting alone and resets the
            // controller's flags.
            if (resultCode == 1) {
                GeniePrintSetting printSetting = SettingsApplier.currentSetting;
                if (printSetting != null) {
                    // Read value
                    documentName = documentNameField != null && documentNameField.getText() != null
                            ? documentNameField.getText().toString()
                            : null;
                    userName = userNameField != null && userNameField.getText() != null
                            ? userNameField.getText().toString()
                            : null;
                    securedPassword = securedPasswordField != null && securedPasswordField.getText() != null
                            ? securedPasswordField.getText().toString()
                            : null;

                    // Apply value to setting
                    printSetting.setValue("DocumentName", documentName);
                    printSetting.setValue("UserName", userName);
                    printSetting.setValue("SecuredPassword", securedPassword);
                }
            } else {
                PrintPreviewController.resetFlags();
            }
            // Reached for both outcomes, so the controller moves on whatever the result code was.
            controller.showNext(activity);
        }
    }
}
