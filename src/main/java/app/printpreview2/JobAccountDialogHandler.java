/*
 * Binds a two-field dialog (job account ID and password) to the current print setting. onShown
 * fills the fields from SettingsApplier.currentSetting, saves both values through the controller,
 * and sets the positive button from PrintPreviewController.isValidJobAccount. It also adds a
 * watcher to each field that reruns the check on every edit. onDismissed reads the same fields, so
 * onShown must have run first. Result code 1 writes them into the setting, any other code resets
 * the controller's flags, and both paths continue with showNext.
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

public final class JobAccountDialogHandler extends PrintPreviewController.ConfirmSecuredDialog {

    public final PrintPreviewController controller;

    public final FragmentActivity activity;
    /**
     * Looked up in onShown and read by onDismissed; if the job-account dialog was never shown it
     * stays null, and onDismissed writes null for that key.
     */
    public EditText jobAccountIdField;
    public EditText jobAccountPasswordField;

    public JobAccountDialogHandler(PrintPreviewController owner, FragmentActivity activity) {
        controller = owner;
        this.activity = activity;
        jobAccountIdField = null;
        jobAccountPasswordField = null;
    }

    @Override
    public final void onShown(String tag, AlertDialog dialog) {
        if (tag == null) {
            return;
        }

        // All work, including the saves, is limited to this tag; any other non-null tag does
        // nothing.
        if (tag.equals("PRINT_PREVIEW_INPUT_JOB_ACCOUNT")) {
            jobAccountIdField = (EditText) dialog.findViewById(R.id.job_account_id_field);
            jobAccountPasswordField = (EditText) dialog.findViewById(R.id.job_account_password_field);

            // These empty defaults are what the first button check sees when there is no current
            // setting.
            String jobAccountId = "";
            String jobAccountPassword = "";

            CNMLPrintSetting printSetting = SettingsApplier.currentSetting;
            if (printSetting != null) {
                jobAccountId = printSetting.getValue("JobAccountID");
                jobAccountPassword = printSetting.getValue("JobAccountPassword");

                if (jobAccountIdField != null) {
                    jobAccountIdField.setText(jobAccountId);
                }
                if (jobAccountPasswordField != null) {
                    jobAccountPasswordField.setText(jobAccountPassword);
                }
            }

            // Save current setting
            controller.saveSetting("JobAccountID");
            controller.saveSetting("JobAccountPassword");

            // -1 is AlertDialog.BUTTON_POSITIVE; both watchers below capture this button, so its
            // first state reflects the stored values and later states reflect the typed text.
            Button okButton = dialog.getButton(-1);

            if (okButton != null) {
                boolean enableOk = PrintPreviewController.isValidJobAccount(jobAccountId, jobAccountPassword);
                okButton.setEnabled(enableOk);
            }

            if (jobAccountIdField != null) {
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Pairs the edited ID with the password field's current text; when that
                        // field or its text is missing, the button keeps its previous state.
                        if (okButton != null && jobAccountPasswordField != null &&
                                editable != null && jobAccountPasswordField.getText() != null) {
                            boolean isValid = PrintPreviewController.isValidJobAccount(
                                    editable.toString(),
                                    jobAccountPasswordField.getText().toString());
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
                jobAccountIdField.addTextChangedListener(textWatcher);
            }

            if (jobAccountPasswordField != null) {
                TextWatcher passwordWatcher = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Same check with the roles swapped: the ID field's current text and the
                        // edited password.
                        if (okButton != null && jobAccountIdField != null &&
                                editable != null && jobAccountIdField.getText() != null) {
                            boolean isValid = PrintPreviewController.isValidJobAccount(
                                    jobAccountIdField.getText().toString(),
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
                jobAccountPasswordField.addTextChangedListener(passwordWatcher);
            }
        }
    }

    @Override
    public final void onDismissed(int resultCode, String tag) {
        if (tag == null) {
            return;
        }

        if (tag.equals("PRINT_PREVIEW_INPUT_JOB_ACCOUNT")) {
            // Result code 1 writes the typed values, or null for a missing field, but only when
            // currentSetting exists; showNext below still runs if it does not.
            if (resultCode == 1) {
                GeniePrintSetting printSetting = SettingsApplier.currentSetting;
                if (printSetting != null) {
                    // Read value
                    String jobAccountId = jobAccountIdField != null && jobAccountIdField.getText() != null
                            ? jobAccountIdField.getText().toString()
                            : null;
                    String jobAccountPassword = jobAccountPasswordField != null && jobAccountPasswordField.getText() != null
                            ? jobAccountPasswordField.getText().toString()
                            : null;

                    // Apply value to setting
                    printSetting.setValue("JobAccountID", jobAccountId);
                    printSetting.setValue("JobAccountPassword", jobAccountPassword);
                }
            } else {
                // Any other result code writes nothing and resets the controller's flags instead.
                PrintPreviewController.resetFlags();
            }
            controller.showNext(activity);
        }
    }
}
