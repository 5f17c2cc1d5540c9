package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Base for data bindings that adds nothing and hands all three arguments to ViewDataBinding
 * unchanged.
 */
public abstract class BaseDataBinding extends ViewDataBinding {

    /**
     * length reaches ViewDataBinding as its count of observed local fields.
     */
    public BaseDataBinding(Object component, @NonNull View target, int length) {
        super(component, target, length);
    }

}
