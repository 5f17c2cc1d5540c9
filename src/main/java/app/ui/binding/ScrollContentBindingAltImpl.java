/*
 * Concrete ScrollContentBinding that tracks only a pending-rebind flag. invalidateAll sets the
 * flag and requests a rebind, executeBindings clears it, and no view is written. Its views arrive
 * ready-made through the constructor.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class ScrollContentBindingAltImpl extends ScrollContentBinding  {

    // views
    @Nullable
    public static final SparseIntArray viewIdMap;
    static {
        // Assigns slot indices 1 and 2 to two view ids; this class's constructor takes its views
        // directly.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.scroll_content_alt_view1, 1);
        viewIdMap.put(R.id.scroll_content_alt_view2, 2);
    }

    // job
    public long mDirtyFlags;

    public ScrollContentBindingAltImpl(DataBindingComponent bindingComponent, View root,
            TextView titleView, ImageView iconView, ScrollView scrollView) {
        super(bindingComponent, root, titleView, iconView, scrollView);
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Bit 1 is the only bit used here, and any nonzero value counts as pending.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable id is reported as set, whatever the value.
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // After this, hasPendingBindings returns false until invalidateAll runs again.
            mDirtyFlags = 0L;
        }
    }

}
