package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.viewmodel2.BooleanEventViewModel;

/**
 * Binding of one caution item: an icon and a text, no expressions. The views sit in slots 1 and 2
 * through their binding_N tags, so no view id is mapped.
 */
public final class CautionDataItemBinding extends AbstractImageTextBinding {

    @Nullable public static final SparseIntArray viewIdMap = null;

    public long mDirtyFlags;

    public CautionDataItemBinding(View view, ImageView image, TextView text, @Nullable DataBindingComponent component) {
        super(view, image, text, component);
        image.setTag(null);
        text.setTag(null);
    }

    @Override
    public void setViewModel(@Nullable BooleanEventViewModel vm) {
        this.viewModel = vm;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }
}
