package jp.co.fenrovex.bsd.ad.pixmaprint.view.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

/**
 * PreferenceCategory whose title is not shown in all caps.
 */
public class NonCapitalPreferenceCategory extends PreferenceCategory {

	/**
	 * Constructor.
	 *
	 * @param context context
	 * @param attrs attributeSet
	 */
	public NonCapitalPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor.
	 *
	 * @param context context
	 * @param attrs attributeSet
	 * @param defStyleAttr defStyleAttr
	 */
	public NonCapitalPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Constructor.
	 *
	 * @param context context
	 */
	public NonCapitalPreferenceCategory(Context context) {
		super(context);
	}

	@Override
	public final void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		// Applied after super has bound the row, so it overrides an all-caps title from the
		// category style. It runs on every bind because the holder's views may be reused.
		TextView titleView = (TextView) holder.findViewById(android.R.id.title);
		if (titleView != null) {
			titleView.setAllCaps(false);
		}
	}
}
