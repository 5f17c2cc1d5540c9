/*
 * Reacts to the encryption checkbox: each change stores "0" when checked or "1" when unchecked
 * under meapPdfEncryptDetailSetting through PrefStore. It then shows detailLayout when checked and
 * sets it to GONE when unchecked.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import settings.PrefStore;

public final class EncryptionToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final EditText password;
    public final EditText confirmPassword;
    public final LinearLayout detailLayout;

    public EncryptionToggleListener(EditText pwd, EditText confirmPwd, LinearLayout layout) {
        password = pwd;
        confirmPassword = confirmPwd;
        detailLayout = layout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String isEncrypt = null;
        int visibility = View.GONE;
        if (!isChecked) {
            InputMethodManager inputMethodManager = (InputMethodManager) MyApplication.getAppContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Keyboard hiding needs both fields; if either is null it is skipped, while the
            // preference and the visibility are still updated.
            if ((password != null) && (confirmPassword != null)) {
                // IME非表示
                inputMethodManager.hideSoftInputFromWindow(
                        password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                inputMethodManager.hideSoftInputFromWindow(
                        confirmPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            isEncrypt = "1";
        } else {
            isEncrypt = "0";
            visibility = View.VISIBLE;
        }
        // Written on every change, including a change made by setChecked when the dialog presets
        // the box.
        PrefStore.saveString("meapPdfEncryptDetailSetting", isEncrypt);
        // A null layout leaves only the preference change.
        if (detailLayout != null) {
            detailLayout.setVisibility(visibility);
        }
    }
}
