/*
 * Abstract data-binding base for a layout with a title and a subtitle TextView, plus a bindable
 * PrinterViewModel that subclasses store through setViewModel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.viewmodel2.PrinterViewModel;

public abstract class ViewModelBinding extends ViewDataBinding {
    @Bindable
    public PrinterViewModel mViewModel;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;

    public ViewModelBinding(DataBindingComponent component, View view,
            TextView titleView,
            TextView subtitleView
        ) {
        // Zero local observable fields are registered.
        super((Object) component, view, 0);
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    public abstract void setViewModel(@Nullable PrinterViewModel viewModel);
}
