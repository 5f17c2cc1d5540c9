/*
 * Switch preference that adds nothing to SwitchPreference beyond the (Context, AttributeSet)
 * constructor, which preference XML inflation calls.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.setting;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreference;

public class CNDEAppolonFaxAddressCheckPreference extends SwitchPreference {
	/**
	 * コンストラクタ
	 * @param context Context
	 * @param arrts AttributeSet
	 */
	public CNDEAppolonFaxAddressCheckPreference(Context context, AttributeSet arrts) {
		super(context, arrts);
	}
}
