/*
 * Implements a data binding with no bound variables or view updates: a binding pass only clears
 * dirtyFlags, and invalidating sets the flag and requests a rebind.
 */
package app.ui.binding;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SimpleDataBinding extends BaseDataBinding {

    @Nullable public static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.layout_one, 1);
        viewIdMap.put(R.id.layout_two, 2);
    }

    public long dirtyFlags;

    /**
     * bindingFieldCount goes to ViewDataBinding as the number of observable local fields;
     * dirtyFlags starts at 0, so nothing is pending until invalidateAll.
     */
    public SimpleDataBinding(Object component, @NonNull View view, int bindingFieldCount) {
        super(component, view, bindingFieldCount);
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Invalidates all binding expressions and requests a new rebind to refresh UI  .
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object receiver, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports any variable id as accepted while storing nothing, since no view reads a
        // variable.
        return true;
    }

}
