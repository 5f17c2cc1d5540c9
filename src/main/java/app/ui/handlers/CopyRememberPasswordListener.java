/*
 * Mirrors the checkbox state into the activity and saves it in the given preferences under
 * copy_remember_password.
 */
package app.ui.handlers;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;

/**
 * パスワードを記憶するかどうかを保存するリスナー。
 */
public final class CopyRememberPasswordListener implements
		CompoundButton.OnCheckedChangeListener {
	public final IJCopyActivity activity;
	public final SharedPreferences preferences;

	public CopyRememberPasswordListener(final IJCopyActivity activity,
	                                    final SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		// The field is set first, so the activity sees the new state before the preference write
		// ends.
		activity.rememberPassword = isChecked;
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("copy_remember_password",
				activity.rememberPassword);
		// apply changes the in-memory value at once and writes to disk in the background. It does
		// not report a failed write.
		editor.apply();
	}
}
