/*
 * Abstract data-binding base holding a title TextView, an icon ImageView and a LinearLayout
 * content area, plus a bindable Boolean mVisible. Subclasses set mVisible through setVisible and
 * read it when binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class VisibilityBinding extends ViewDataBinding {
    public static final int LOCAL_FIELD_COUNT;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final LinearLayout contentLayout;

    static {
        LOCAL_FIELD_COUNT = 0;
    }

    public VisibilityBinding(DataBindingComponent component, View view,
            TextView titleView,
            ImageView iconView,
            LinearLayout contentLayout
        ) {
        // Zero local observable fields are registered.
        super((Object) component, view, 0);
        this.titleView = titleView;
        this.iconView = iconView;
        this.contentLayout = contentLayout;
    }

    public abstract void setVisible(@Nullable Boolean visible);

    /**
     * A boxed Boolean, so it stays null until a value is set; subclasses read it in
     * executeBindings.
     */
    @Bindable
    public Boolean mVisible;
}
