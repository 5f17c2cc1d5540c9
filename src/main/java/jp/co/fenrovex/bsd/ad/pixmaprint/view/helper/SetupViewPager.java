package jp.co.fenrovex.bsd.ad.pixmaprint.view.helper;

import arc.network.ArcSystemUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * ViewPager with scrolling disabled that keeps a history of pages.
 */
public class SetupViewPager extends ScrollDisabledViewPager {

	/**
	 * History of pages.
	 */
	public final ArrayDeque<Integer> pageHistory = new ArrayDeque<>();

	/**
	 * Constructor.
	 *
	 * @param context context
	 * @param attrs Attribute information
	 */
	public SetupViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Moves back to the previous page in the history.
	 *
	 * @return Transition result (true:transition successful)
	 */
	@SuppressWarnings({"unused", "BooleanMethodIsAlwaysInverted"})
	public final boolean goBack() {
		// The last history entry is the current page. Example: [0, 2, 3] becomes [0, 2] and page 2
		// is shown. With a single entry, that entry is removed, the history is left empty, and the
		// method returns false.
		if (pageHistory.size() == 0) {
			return false;
		}
		pageHistory.removeLast();
		if (pageHistory.size() == 0) {
			return false;
		}
		int lastIndex = pageHistory.getLast();
		setCurrentItem(lastIndex);
		return true;
	}

	@Override
	public final boolean dispatchKeyEvent(@NonNull KeyEvent event) {
		// When hasArcFeature is true, every key event is reported unhandled and none reach the
		// pager or its children.
		if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
			return false;
		}

		return super.dispatchKeyEvent(event);
	}
}
