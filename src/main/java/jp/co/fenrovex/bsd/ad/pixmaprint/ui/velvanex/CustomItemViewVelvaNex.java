package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * List item view whose checked state is held by its check mark.
 */
public class CustomItemViewVelvaNex extends FrameLayout implements Checkable {

    // check mark that shows whether the item is selected
    public CheckedTextView big_checkmark;

    public CustomItemViewVelvaNex(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with no parent, so its root layout_* attributes are dropped and
        // the view is added with default FrameLayout params.
        addView(FrameLayout.inflate(getContext(), R.layout.list_item_smart_getting_start, null));
        // This must follow addView, because findViewById only searches views already attached
        // below this one.
        big_checkmark = (CheckedTextView)findViewById(R.id.item_checkmark);
        
    }

    @Override
    public boolean isChecked() {
        // The check mark is the only store of checked state; this view keeps no flag of its own.
        return big_checkmark.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        big_checkmark.setChecked(checked);
    }

    @Override
    public void toggle() {
        // toggling is not supported
    }

}
