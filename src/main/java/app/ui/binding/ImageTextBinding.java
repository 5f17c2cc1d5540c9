/*
 * Binds an icon-and-title layout to a BooleanEventViewModel. Construction finds the views, the
 * first binding pass attaches two CallbackListeners, and each click posts true to the matching
 * LiveData of whatever view model is set then. dirtyFlags, locked on this, holds pending work: bit
 * 2 attaches listeners and bit 1 marks a view model change.
 */
package app.ui.binding;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.listener.CallbackListener;
import app.viewmodel2.BooleanEventViewModel;

public final class ImageTextBinding extends AbstractImageTextBinding implements CallbackListener.Callback {

    /**
     * Puts the divider at slot 3 of the array mapBindings fills, so that array needs four entries.
     */
    @Nullable public static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.divider_view, 3);
    }

    public @Nullable final CallbackListener imageClickListener;
    public @Nullable final CallbackListener textClickListener;

    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 2 before any
     * binding pass.
     */
    public long dirtyFlags = -1;

    public ImageTextBinding(@NonNull View view, @Nullable DataBindingComponent component) {
        this(view, component, ViewDataBinding.mapBindings(component, view, 4, null, viewIdMap));
    }

    // The views are mapped first so the superclass receives them.
    private ImageTextBinding(View view, DataBindingComponent component, Object[] bindings) {
        // Slot 1 is the icon, slot 2 the title and slot 0 the root layout.
        super(view, (ImageView) bindings[1], (TextView) bindings[2], component);

        this.titleText.setTag(null);
        this.iconImage.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);

        this.setRootTag(view);

        // The second argument is the id onClick receives: 1 for the icon, 2 for the title.
        imageClickListener = new CallbackListener(this, 1);
        textClickListener = new CallbackListener(this, 2);

        this.invalidateAll();
    }

    @Override
    public void onClick(int viewId) {
        BooleanEventViewModel vm;
        switch (viewId) {
            case 1: {
                vm = this.viewModel;
                if (vm != null) {
                    // !Boolean.FALSE unboxes to true, which autoboxes back for postValue; with no
                    // view model the click is dropped.
                    vm.imageClickLiveData.postValue(!Boolean.FALSE);
                }
                return;
            }
            case 2: {
                vm = this.viewModel;
                if (vm != null) {
                    vm.textClickLiveData.postValue(!Boolean.FALSE);
                }
                return;
            }
        }
    }

    @Override
    public void setViewModel(@Nullable BooleanEventViewModel vm) {
        this.viewModel = vm;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        this.notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long flag;
        synchronized (this) {
            flag = dirtyFlags;
            dirtyFlags = 0;
        }
        // Only bit 2 attaches listeners. After construction flags are 2, so the first pass
        // attaches them; a later setViewModel leaves 1, which attaches nothing, since onClick
        // reads viewModel at click time.
        if ((flag & 2) != 0) {
            this.titleText.setOnClickListener(textClickListener);
            this.iconImage.setOnClickListener(imageClickListener);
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
            dirtyFlags = 2;
        }
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled = true;
        if (25 == variableId) {
            setViewModel((BooleanEventViewModel) variable);
            return handled;
        }
        handled = false;
        return handled;
    }

}
