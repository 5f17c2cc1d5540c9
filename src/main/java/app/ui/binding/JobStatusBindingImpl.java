/*
 * Concrete binding for the list-row views of JobStatusBinding, built by its inflate method. Its
 * only state is mDirtyFlags, which invalidateAll sets and executeBindings clears, each under the
 * object's lock; hasPendingBindings reports whether it is nonzero. Binding writes no view, and
 * setVariable accepts only variable id 25.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;

import app.viewmodel2.SelectFragmentViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class JobStatusBindingImpl extends JobStatusBinding  {

    // views
    @Nullable
    public static final SparseIntArray viewIdMap;
    static {
        // Maps the twenty-two job_status_view ids to slot indices 1 to 22, numbered like the ids.
        // The constructor receives its views directly instead.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.job_status_view1, 1);
        viewIdMap.put(R.id.job_status_view2, 2);
        viewIdMap.put(R.id.job_status_view3, 3);
        viewIdMap.put(R.id.job_status_view4, 4);
        viewIdMap.put(R.id.job_status_view5, 5);
        viewIdMap.put(R.id.job_status_view6, 6);
        viewIdMap.put(R.id.job_status_view7, 7);
        viewIdMap.put(R.id.job_status_view8, 8);
        viewIdMap.put(R.id.job_status_view9, 9);
        viewIdMap.put(R.id.job_status_view10, 10);
        viewIdMap.put(R.id.job_status_view11, 11);
        viewIdMap.put(R.id.job_status_view12, 12);
        viewIdMap.put(R.id.job_status_view13, 13);
        viewIdMap.put(R.id.job_status_view14, 14);
        viewIdMap.put(R.id.job_status_view15, 15);
        viewIdMap.put(R.id.job_status_view16, 16);
        viewIdMap.put(R.id.job_status_view17, 17);
        viewIdMap.put(R.id.job_status_view18, 18);
        viewIdMap.put(R.id.job_status_view19, 19);
        viewIdMap.put(R.id.job_status_view20, 20);
        viewIdMap.put(R.id.job_status_view21, 21);
        viewIdMap.put(R.id.job_status_view22, 22);
    }

    // job
    public long mDirtyFlags;

    public JobStatusBindingImpl(DataBindingComponent _bindingComponent, View _root,
            ImageView iconLeft,
            ImageView iconCenter,
            ImageView iconRight,
            Group groupTop,
            Group groupBottom,
            ConstraintLayout container,
            LinearLayout progressRow,
            ImageView iconStatus,
            TextView titleText,
            ImageView iconAction,
            ProgressBar progressBar,
            TextView subtitleText,
            TextView footerText) {
        // Views are forwarded in the order received; no lookup happens here.
        super(_bindingComponent, _root,
                iconLeft
                ,iconCenter
                ,iconRight
                ,groupTop
                ,groupBottom
                ,container
                ,progressRow
                ,iconStatus
                ,titleText
                ,iconAction
                ,progressBar
                ,subtitleText
                ,footerText
        );
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Sets the full-invalidation bit and replaces any other pending bits, so
            // hasPendingBindings stays true until the next executeBindings.
            this.mDirtyFlags = 2L;
        }
        // requestRebind schedules executeBindings rather than running it now.
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flags under the same lock that invalidateAll and executeBindings use to
            // write them.
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;

        // Id 25 reports true. Any other id returns false, which tells the caller this binding has
        // no such variable.
        if(25 == variableId) {
            // A value that is not a SelectFragmentViewModel throws ClassCastException; null passes
            // the cast.
            SelectFragmentViewModel viewModel = (SelectFragmentViewModel)variable;
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever calls for a rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // Clearing the flags is all that binding does here; hasPendingBindings then returns
            // false until the next invalidateAll.
            this.mDirtyFlags = 0L;
        }
    }

}
