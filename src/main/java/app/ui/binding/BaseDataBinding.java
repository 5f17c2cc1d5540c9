/*
 * Offers subclasses a passthrough constructor to ViewDataBinding and republishes its protected
 * static view lookup as a public method.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class BaseDataBinding extends ViewDataBinding {

    /**
     * The third argument becomes ViewDataBinding's count of observable local fields;
     * SimpleDataBinding forwards its own value here unchanged.
     */
    public BaseDataBinding(Object component, @NonNull View target, int length) {
        super(component, target, length);
    }

    /**
     * Opens ViewDataBinding's view lookup to the app's binder mapper, which lies in another package.
     */
    public static Object[] mapBindings(DataBindingComponent component, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        return ViewDataBinding.mapBindings(component, root, numBindings, includes, viewsWithIds);
    }

}
