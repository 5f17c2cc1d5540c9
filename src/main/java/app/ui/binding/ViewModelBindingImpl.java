/*
 * Concrete binding that fills five slots from the inflated tree, keeps slots 1 and 4 as title and
 * subtitle, and wires a click on the title to the bound PrinterViewModel. mDirtyFlags holds
 * pending work: bit 1 marks a new view model and bit 2 a full invalidation. executeBindings takes
 * and clears these bits under the object's lock. A click builds a URL from the current model and
 * posts it to the model's urlEvent.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import app.callback.CallbackListener;
import app.media.PrinterNameUtil;
import app.printer.notify.ServerUrls;
import app.viewmodel2.PrinterViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class ViewModelBindingImpl extends ViewModelBinding implements CallbackListener.Callback {

    // views
    @Nullable
    public static final SparseIntArray viewIdMap;
    static {
        // Slots 2 to 4 are found by view id; slots 0 and 1 have no entry in this map.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.toolbar_6b0, 2);
        viewIdMap.put(R.id.view_model_text_view3, 3);
        viewIdMap.put(R.id.view_model_view4, 4);
    }

    // job
    public long mDirtyFlags = -1L;

    // listeners
    @Nullable
    public final CallbackListener mCallback5;

    public ViewModelBindingImpl(@NonNull View root,
            @Nullable DataBindingComponent bindingComponent) {
        // mapBindings walks the root's tree into an array of five slots, which the private
        // constructor then unpacks.
        this(
                bindingComponent,
                root,
                mapBindings(bindingComponent, root, 5, null, viewIdMap)
            );
    }

    private ViewModelBindingImpl(DataBindingComponent _bindingComponent, View _root,
            Object[] bindings) {

        super(_bindingComponent, _root
                ,(TextView)bindings[1]
                ,(TextView)bindings[4]
        );

        // views that are type-checked but not kept in fields
        TextView textView = (TextView) bindings[3];
        // Slots 2 and 3 are only cast, so a layout with the wrong view types fails here with
        // ClassCastException.
        Toolbar toolbar = (Toolbar) bindings[2];

        // Clears the tags on the slot-0 layout and the slot-1 view once their references are held.
        ConstraintLayout t = (ConstraintLayout) bindings[0];
        t.setTag(null);
        View tmp = (View) bindings[1];
        tmp.setTag((Object)null);
        setRootTag(_root);
        // Created before invalidateAll so that the first executeBindings has a listener to attach.
        mCallback5 = new CallbackListener(this, 1);
        // Replaces the initial -1 with bit 2, so the first binding pass attaches the click
        // listener.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;

        // Id 25 is the view-model variable, the same id setViewModel notifies; any other id
        // returns false.
        if(25 == variableId) {
            this.setViewModel((app.viewmodel2.PrinterViewModel)variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    @Override
    public final void setViewModel(@Nullable PrinterViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 1 is ORed in, so a pending full invalidation is kept.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0L;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        if ((dirtyFlags & 2) != 0) {
            // Only bit 2 attaches the listener. A new view model alone (flags 1) changes no view,
            // because the click handler reads mViewModel when the click happens.
            this.titleView.setOnClickListener(mCallback5);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId) {
        // Copied to a local so the null check and the uses below see the same model even if
        // setViewModel runs in between.
        PrinterViewModel viewModel = mViewModel;

        if (viewModel != null) {
            // Four arguments fill the format string in order: OS version, printer name, the
            // printer's PdrID and urlParameter. A format that needs more than four arguments makes
            // String.format throw.
            String extra_url = String.format(ServerUrls.INSTANCE.getSgsFailedLcdUrl(),
                    ServerUrls.getOsVersion(), PrinterNameUtil.getPrinterName(viewModel.printer),
                    viewModel.printer.getPdrID(), viewModel.urlParameter);
            // postValue hands the URL to urlEvent's observers on the main thread; with a null view
            // model the click does nothing.
            viewModel.urlEvent.postValue(extra_url);
        }
    }

}
