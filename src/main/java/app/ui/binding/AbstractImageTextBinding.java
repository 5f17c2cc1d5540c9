/*
 * Declares the shared shape of data bindings that pair an icon ImageView with a title TextView and
 * hold a BooleanEventViewModel; concrete subclasses supply the views and implement setViewModel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.viewmodel2.BooleanEventViewModel;

/**
 * extends androidx.databinding.ViewDataBinding
 */
public abstract class AbstractImageTextBinding extends ViewDataBinding {

    public static final int NONE = 0;

    @Bindable public BooleanEventViewModel viewModel;
    @NonNull public final TextView titleText;
    @NonNull public final ImageView iconImage;

    public AbstractImageTextBinding(View view, ImageView image, TextView text, @Nullable DataBindingComponent component) {
        // NONE passes zero observable local fields to ViewDataBinding, so the base class tracks no
        // observable objects for this binding.
        super((Object) component, view, NONE);
        titleText = text;
        iconImage = image;
    }

    public abstract void setViewModel(@Nullable BooleanEventViewModel vm);

}
