/*
 * Binds a two-text card to a SignalViewModel. The views are found at construction, and the first
 * binding pass attaches click listeners to both texts. A click then posts null to the view model's
 * start or stop LiveData as a bare signal. dirtyFlags, locked on this, tracks pending work: bit 2
 * for listener wiring and bit 1 for a view model change.
 */
package app.ui.binding;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.listener.CallbackListener;
import app.viewmodel2.SignalViewModel;

public final class TwoTextCardBinding extends AbstractTwoTextBinding implements CallbackListener.Callback {

    @Nullable public static final SparseIntArray viewIdMap;

    static {
        // Three extra ids take slots 3 to 5, so the array from mapBindings has six entries; none
        // is kept in a field.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.divider_view, 3);
        viewIdMap.put(R.id.content_listing, 4);
        viewIdMap.put(R.id.item_layout, 5);
    }

    public @Nullable final CallbackListener imageClickListener;
    public @Nullable final CallbackListener textClickListener;

    public long dirtyFlags = -1;

    public TwoTextCardBinding(@NonNull View view, @Nullable DataBindingComponent component) {
        this(view, component, ViewDataBinding.mapBindings(component, view, 6, null, viewIdMap));
    }

    // The views are mapped first so the superclass receives them.
    private TwoTextCardBinding(View view, DataBindingComponent component, Object[] bindings) {
        // Slot 2 becomes titleText and slot 1 subtitleText, the reverse of slot order.
        super(component, view, (TextView) bindings[2], (TextView) bindings[1]);

        ((ConstraintLayout) bindings[0]).setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);

        this.setRootTag(view);

        // Id 1 goes to startLiveData and id 2 to stopLiveData in onClick.
        imageClickListener = new CallbackListener(this, 1);
        textClickListener = new CallbackListener(this, 2);

        this.invalidateAll();
    }

    @Override
    public void onClick(int viewId) {
        SignalViewModel vm;
        switch (viewId) {
            case 1: {
                vm = this.viewModel;
                if (vm != null) {
                    // Posts null, so observers get the event but no value; with no view model the
                    // click is ignored.
                    vm.startLiveData.postValue(null);
                }
                return;
            }
            case 2: {
                vm = this.viewModel;
                if (vm != null) {
                    vm.stopLiveData.postValue(null);
                }
                return;
            }
        }
    }

    @Override
    public void setViewModel(@Nullable SignalViewModel vm) {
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
        // Title taps reach stopLiveData through id 2, and subtitle taps reach startLiveData
        // through id 1. The listeners attach only when bit 2 is set, as after construction; a
        // setViewModel alone leaves 1 and rewires nothing.
        if ((flag & 2) != 0) {
            this.titleText.setOnClickListener(textClickListener);
            this.subtitleText.setOnClickListener(imageClickListener);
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
        // A variable of any other type fails the cast here with a ClassCastException; other ids
        // are reported unhandled.
        if (25 == variableId) {
            setViewModel((SignalViewModel) variable);
            return handled;
        }
        handled = false;
        return handled;
    }

}
