/*
 * Declares the shared shape of data bindings that hold a title and a subtitle TextView plus a
 * SignalViewModel; subclasses pass in the views they looked up and implement setViewModel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.viewmodel2.SignalViewModel;

public abstract class AbstractTwoTextBinding extends ViewDataBinding {

    public static final int NONE = 0;

    @Bindable public SignalViewModel viewModel;

    @NonNull public final TextView titleText;
    @NonNull public final TextView subtitleText;

    public AbstractTwoTextBinding(DataBindingComponent component, @NonNull View view, TextView title, TextView subtitle) {
        // Zero local fields means ViewDataBinding observes no objects on this binding's behalf.
        super((Object) component, view, NONE);
        this.titleText = title;
        this.subtitleText = subtitle;
    }

    public abstract void setViewModel(@Nullable SignalViewModel vm);

}
