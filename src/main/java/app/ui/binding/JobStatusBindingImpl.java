package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;

import app.viewmodel2.SelectFragmentViewModel;

/**
 * This binding has no expressions to evaluate. Its dirty flags only record whether a rebind is
 * pending.
 */
public final class JobStatusBindingImpl extends JobStatusBinding  {

    // views
    @Nullable
    public static final SparseIntArray viewIdMap;
    static {
        // Keys are view ids and values are their slots, 1 to 22, in the mapped bindings array.
        // Each id must appear once, because a repeated put overwrites the earlier slot.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(2131297441, 1);
        viewIdMap.put(2131297446, 2);
        viewIdMap.put(2131297445, 3);
        viewIdMap.put(2131297045, 4);
        viewIdMap.put(2131297110, 5);
        viewIdMap.put(2131297235, 6);
        viewIdMap.put(2131297917, 7);
        viewIdMap.put(2131297442, 8);
        viewIdMap.put(2131297443, 9);
        viewIdMap.put(2131297462, 10);
        viewIdMap.put(2131297473, 11);
        viewIdMap.put(2131297474, 12);
        viewIdMap.put(2131296844, 13);
        viewIdMap.put(2131296845, 14);
        viewIdMap.put(2131297475, 15);
        viewIdMap.put(2131297476, 16);
        viewIdMap.put(2131297437, 17);
        viewIdMap.put(2131297439, 18);
        viewIdMap.put(2131297435, 19);
        viewIdMap.put(2131297438, 20);
        viewIdMap.put(2131297440, 21);
        viewIdMap.put(2131297436, 22);
    }

    // job
    public long mDirtyFlags;

    public JobStatusBindingImpl(DataBindingComponent _bindingComponent, View _root,
            ImageView iconLeft,
            ImageView iconCenter,
            ImageView iconRight,
            Group groupTop,
            Group groupBottom,
            ConstraintLayout container,
            LinearLayout progressRow,
            ImageView iconStatus,
            TextView titleText,
            ImageView iconAction,
            ProgressBar progressBar,
            TextView subtitleText,
            TextView footerText) {
        super(_bindingComponent, _root,
                iconLeft
                ,iconCenter
                ,iconRight
                ,groupTop
                ,groupBottom
                ,container
                ,progressRow
                ,iconStatus
                ,titleText
                ,iconAction
                ,progressBar
                ,subtitleText
                ,footerText
        );
    }

    /**
     * This assigns 2 rather than OR-ing it in, so any other pending bits are replaced before the
     * rebind is scheduled.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    /**
     * Returns true from invalidateAll() until executeBindings() clears the flags. It reads under
     * the same lock that guards every write.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 25 is accepted; any other id returns false. A non-null value that is not a
     * SelectFragmentViewModel throws ClassCastException.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;

        if(25 == variableId) {
            SelectFragmentViewModel viewModel = (SelectFragmentViewModel)variable;
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * A rebind only clears the pending flags, after which hasPendingBindings() returns false.
     */
    @Override
    public final void executeBindings() {
        synchronized(this) {
            this.mDirtyFlags = 0L;
        }
    }

}
