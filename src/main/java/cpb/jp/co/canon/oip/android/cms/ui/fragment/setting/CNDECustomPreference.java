package cpb.jp.co.canon.oip.android.cms.ui.fragment.setting;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 * 独自に実装したPreferenceの基底クラス。
 *
 */
public class CNDECustomPreference extends Preference {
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
}
