/*
 * Calls the host fragment's normalizeCopyCount when the keyboard's Done action fires. It returns
 * false in every case, so the action is not consumed and the editor's default handling still runs.
 */
package app.copy;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class EditorActionHandler implements TextView.OnEditorActionListener {

    @NonNull
    public final CopySettingsFragment host;

    public EditorActionHandler(@NonNull CopySettingsFragment host) {
        this.host = host;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.host.normalizeCopyCount();
        }
        return false;
    }
}
