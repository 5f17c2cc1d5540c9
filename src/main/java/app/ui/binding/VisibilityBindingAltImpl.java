/*
 * Concrete binding that shows or hides contentLayout from a Boolean. setVisible stores the value
 * in mVisible, marks bit 2 in mDirtyFlags, notifies property 15 and requests a rebind, while
 * invalidateAll marks bit 8. executeBindings takes and clears the flags under the lock. When
 * either bit is set, it shows contentLayout for true and hides it for false or null. The title and
 * icon views are held but never written here.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class VisibilityBindingAltImpl extends VisibilityBinding  {

    // views
    @Nullable
    public static final SparseIntArray viewIdMap;
    static {
        // Maps three view ids to slot indices 2, 3 and 4; the constructor receives its views
        // directly.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.visibility_view2, 2);
        viewIdMap.put(R.id.scroll_content_alt_view1, 3);
        viewIdMap.put(R.id.scroll_content_alt_view2, 4);
    }

    // job
    public long mDirtyFlags;

    public VisibilityBindingAltImpl(DataBindingComponent _bindingComponent, View _root,
                                    TextView titleView,
                                    ImageView iconView,
                                    LinearLayout contentLayout) {
           super(_bindingComponent, _root,
                   titleView,
                   iconView,
                   contentLayout
        );
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // 8 is the full-invalidation bit and one of the two bits in the 0xa mask that
            // executeBindings checks.
            this.mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 21 and 23 are only cast to String and still count as set, so a non-String value
        // throws ClassCastException. Id 15 goes through setVisible, where a non-Boolean throws the
        // same way.
        if (21 == variableId) {
            String title = (String)variable;
        } else if (15 == variableId) {
            this.setVisible((Boolean)variable);
        } else if (23 == variableId) {
            String iconImageUri = (String)variable;
        } else {
            return false;
        }
        return variableSet;
    }

    @Override
    public final void setVisible(@Nullable Boolean visible) {
        // The field is stored before the dirty bit is set, so the rebind that the bit triggers
        // reads the new value.
        super.mVisible = visible;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Property id 15 matches the id that setVariable routes here.
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0L;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            mDirtyFlags = 0L;
        }

        Boolean _mVisible = this.mVisible;
        int visibleBooleanFlag = 0;
        long booleanFlag; // can be 32 or 16

        // 0xa is 8 | 2, so the view is updated after invalidateAll or setVisible; with flags 0 the
        // layout is left as it is.
        if ((dirtyFlags & 0xaL) != 0) {
            // safeUnbox returns false for null, so a null mVisible is handled like false.
            if (safeUnbox(_mVisible)) {
                booleanFlag = 0x20L;
            } else {
                booleanFlag = 0x10L;
            }
            // Marks 0x20 for true and 0x10 for false in the local copy only; the 0xa check below
            // does not test these bits.
            dirtyFlags |= booleanFlag;

            if (!safeUnbox(_mVisible)) {
                // 8 is View.GONE and the default 0 is View.VISIBLE. For example, setVisible(false)
                // leaves flags 2, 2 & 0xa is nonzero, and contentLayout becomes GONE.
                visibleBooleanFlag = 8;
            }
        }

        if ((dirtyFlags & 0xaL) != 0) {
            this.contentLayout.setVisibility(visibleBooleanFlag);
        }
    }


}
