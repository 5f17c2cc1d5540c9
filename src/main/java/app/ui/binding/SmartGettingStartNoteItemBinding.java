package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * One note row of the smart getting start notes dialog: an icon and its text. It binds no
 * variables; the dialog fills both views itself.
 */
public final class SmartGettingStartNoteItemBinding extends ViewDataBinding {
    @NonNull public final ImageView image;
    @NonNull public final TextView text;

    public SmartGettingStartNoteItemBinding(@Nullable Object component, @NonNull View root,
                                            @NonNull ImageView image, @NonNull TextView text) {
        super(component, root, 0);
        this.image = image;
        this.text = text;
    }

    @Override
    public void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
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
}
