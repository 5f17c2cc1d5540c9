package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of dialog_fragment_smart_getting_start_notes: a title and ten included note rows,
 * item0 to item9 in layout order. The constructor takes the rows in the order the mapper passes
 * them (first, tenth, then second to ninth).
 */
public final class DialogFragmentSmartGettingStartNotesBinding extends ViewDataBinding {
    @Nullable public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable public static final android.util.SparseIntArray sViewsWithIds = null;

    @NonNull public final SmartGettingStartNoteItemBinding item0, item1, item2, item3, item4,
            item5, item6, item7, item8, item9;
    @NonNull public final TextView titleView;
    public long mDirtyFlags = -1L;

    public DialogFragmentSmartGettingStartNotesBinding(@Nullable Object component, @NonNull View root,
            SmartGettingStartNoteItemBinding item0, SmartGettingStartNoteItemBinding item9,
            SmartGettingStartNoteItemBinding item1, SmartGettingStartNoteItemBinding item2,
            SmartGettingStartNoteItemBinding item3, SmartGettingStartNoteItemBinding item4,
            SmartGettingStartNoteItemBinding item5, SmartGettingStartNoteItemBinding item6,
            SmartGettingStartNoteItemBinding item7, SmartGettingStartNoteItemBinding item8,
            TextView titleView) {
        super(component, root, 10);
        this.item0 = item0; this.item1 = item1; this.item2 = item2; this.item3 = item3;
        this.item4 = item4; this.item5 = item5; this.item6 = item6; this.item7 = item7;
        this.item8 = item8; this.item9 = item9;
        this.titleView = titleView;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
        executeBindingsOn(item0); executeBindingsOn(item1); executeBindingsOn(item2);
        executeBindingsOn(item3); executeBindingsOn(item4); executeBindingsOn(item5);
        executeBindingsOn(item6); executeBindingsOn(item7); executeBindingsOn(item8);
        executeBindingsOn(item9);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return item0.hasPendingBindings() || item1.hasPendingBindings() || item2.hasPendingBindings()
                || item3.hasPendingBindings() || item4.hasPendingBindings() || item5.hasPendingBindings()
                || item6.hasPendingBindings() || item7.hasPendingBindings() || item8.hasPendingBindings()
                || item9.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L << 10;
        }
        item0.invalidateAll(); item1.invalidateAll(); item2.invalidateAll();
        item3.invalidateAll(); item4.invalidateAll(); item5.invalidateAll();
        item6.invalidateAll(); item7.invalidateAll(); item8.invalidateAll();
        item9.invalidateAll();
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    /** Public so that the mapper, in another package, can register each included row. */
    @Override
    public void setContainedBinding(@Nullable ViewDataBinding binding) {
        super.setContainedBinding(binding);
    }
}
