/*
 * A LinearLayout that passes the Checkable calls on to a Checkable direct child found once
 * inflation has finished, so the whole layout can be checked through that child.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * CheckableLinearLayoutクラス
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private Checkable checkableChild;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reports unchecked when no checkable child was found.
     */
    @Override
    public boolean isChecked() {
        if (null != this.checkableChild) {
            return this.checkableChild.isChecked();
        } else {
            return false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are scanned; if several are Checkable, the last one wins.
        final int len = this.getChildCount();
        for (int i = 0; i < len; i++) {
            final View child = this.getChildAt(i);
            if (child instanceof Checkable) {
                this.checkableChild = ((Checkable) child);
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Without a checkable child, setChecked and toggle do nothing.
        if (null != this.checkableChild) {
            this.checkableChild.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        if (null != this.checkableChild) {
            this.checkableChild.toggle();
        }
    }
}
