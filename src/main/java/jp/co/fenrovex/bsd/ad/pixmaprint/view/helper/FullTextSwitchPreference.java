package jp.co.fenrovex.bsd.ad.pixmaprint.view.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

/**
 * SwitchPreference whose title is shown in full on multiple lines.
 */
public class FullTextSwitchPreference extends SwitchPreference {

	/**
	 * Constructor.
	 *
	 * @param context context
	 * @param attrs attributeSet
	 */
	public FullTextSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor.
	 *
	 * @param context context
	 * @param attrs attributeSet
	 * @param defStyleAttr defStyleAttr
	 */
	public FullTextSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Constructor.
	 *
	 * @param context context
	 */
	public FullTextSwitchPreference(Context context) {
		super(context);
	}

	@Override
	public final void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		// The title view is fetched only after super has bound the row, so these settings override
		// the default single-line, ellipsized title on every bind. A layout without
		// android.R.id.title leaves the row unchanged.
		TextView titleView = (TextView) holder.findViewById(android.R.id.title);
		if (titleView != null) {
			titleView.setSingleLine(false);
			titleView.setEllipsize(null);
		}
	}
}
