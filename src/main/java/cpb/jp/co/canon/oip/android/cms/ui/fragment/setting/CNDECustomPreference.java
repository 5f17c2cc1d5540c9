package cpb.jp.co.canon.oip.android.cms.ui.fragment.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.preference.Preference;

/**
 * 独自に実装したPreferenceの基底クラス。
 *
 */
public class CNDECustomPreference extends Preference {
	/** The value that the preference shows and edits. */
	public String value;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs アトリビュートセット
	 */
	public CNDECustomPreference(Context context, AttributeSet attrs) {
		// Two-argument form used when the preference is inflated from XML; the attributes go
		// straight to Preference.
		super(context, attrs);
	}

	public CNDECustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CNDECustomPreference(Context context) {
		super(context);
	}

	/** Focuses the EditText id of dialog and opens the soft keyboard on it; nothing without a dialog. */
	public void focusEditText(AlertDialog dialog, int id) {
		EditText edit = (dialog != null) ? (EditText) dialog.findViewById(id) : null;
		if (edit != null) {
			edit.requestFocus();
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}
}
