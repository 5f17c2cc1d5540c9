package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binding of the download dialog layout: a message text view, no variables.
 */
public final class DialogBinding extends BaseDataBinding {

    /** The views sit in slots 1 and 2 through their binding_N tags, so no view id is mapped. */
    @Nullable public static final SparseIntArray viewIdMap = null;

    @NonNull
    public final TextView messageText;

    public long dirtyFlags;

    public DialogBinding(Object component, @NonNull View view, @NonNull TextView messageText) {
        super(component, view, 0);
        this.messageText = messageText;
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
        return false;
    }
}
