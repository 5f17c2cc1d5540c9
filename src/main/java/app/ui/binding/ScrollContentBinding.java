/*
 * Abstract data-binding base holding three final views: a title TextView, an icon ImageView and a
 * ScrollView. Subclasses supply the rebinding logic and pass the views up through the constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ScrollContentBinding extends ViewDataBinding {
    public static final int LOCAL_FIELD_COUNT;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final ScrollView scrollView;

    static {
        LOCAL_FIELD_COUNT = 0;
    }

    public ScrollContentBinding(DataBindingComponent component, View view,
            TextView titleView,
            ImageView iconView,
            ScrollView scrollView
        ) {
        // Zero local fields, because this binding watches no observable fields.
        super((Object) component, view, 0);
        this.titleView = titleView;
        this.iconView = iconView;
        this.scrollView = scrollView;
    }
}
