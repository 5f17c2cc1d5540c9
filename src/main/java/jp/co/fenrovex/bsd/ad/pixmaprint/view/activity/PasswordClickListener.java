/*
 * Handles confirmation of the copy password dialog. When a copy thread exists, it shows the wait
 * dialog, hashes the typed password with CopyAuth, keeps the hash on the activity and hands it to
 * the thread through passwordToSend.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.job.copy.CopyAuth;

public final class PasswordClickListener implements DialogInterface.OnClickListener {
    public final IJCopyActivity activity;
    public final View view;

    public PasswordClickListener(IJCopyActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Without a copy thread the click does nothing, not even the wait dialog.
        if (this.activity.copyThread != null) {
            this.activity.showWaitDialog();
            EditText passwordInput = (EditText) this.view.findViewById(R.id.edittext_password_copy);
            // If the input view cannot be found, the wait dialog is already showing but no
            // password reaches the thread.
            if (passwordInput != null) {
                Editable text2 = passwordInput.getText();
                String password;
                if (text2 != null) {
                    password = text2.toString();
                } else {
                    password = null;
                }
                // Null text gives a null hash, and that null is still written to the thread,
                // replacing any earlier value.
                this.activity.passwordHash = password != null ? CopyAuth.hashPassword(password) : null;
                this.activity.passwordChanged = false;
                this.activity.copyThread.passwordToSend = this.activity.passwordHash;
            }
        }
    }
}
