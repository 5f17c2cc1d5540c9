package jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayDeque;
import java.util.Deque;

import errors.ErrorCodes;

/**
 * Setup back function for each action.
 */
public class SetupViewPager extends ScrollDisabledViewPager {
    /**
     * Page history.
     */
    public final Deque<Integer> history = new ArrayDeque<>();

    /**
     * Constructor.
     *
     * @param ctx   Context
     * @param attrs Attribute of viewpager
     */
    public SetupViewPager(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    /**
     * Go back to the previous page.
     *
     * @return false if failed to go back (cannot go back anymore).
     */
    public boolean goBack() {
        // The last entry is the page now shown. Going back drops it and shows the new last entry.
        if (history.size() == 0) {
            int code = ErrorCodes.CODE;
            return false;
        }

        // Remove top history item
        history.removeLast();

        if (history.size() != 0) {
            setCurrentItem(history.getLast());
            return true;
        } else {
            // With a single entry, that entry is still removed but the page does not change.
            return false;
        }
    }
}
