/*
 * Abstract data-binding holder for a list row with thirteen final view references: five icons, two
 * constraint Groups, a progress row and bar, three text views and the ConstraintLayout container.
 * The static inflate method is the entry point. It inflates the row layout, optionally attaches it
 * to the parent, looks up each view by id and returns a JobStatusBindingImpl, whose constructor
 * passes the views up to this class. No observable fields are tracked, so the base class is
 * created with zero local fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public abstract class JobStatusBinding extends ViewDataBinding {
    /**
     * Count of observable fields this binding watches; it is zero, matching the zero given to the
     * base constructor.
     */
    public static final int LOCAL_FIELD_COUNT;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final ImageView iconAction;
    @NonNull
    public final ImageView iconLeft;
    @NonNull
    public final ImageView iconCenter;
    @NonNull
    public final ImageView iconRight;
    @NonNull
    public final ImageView iconStatus;
    @NonNull
    public final LinearLayout progressRow;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final Group groupTop;
    @NonNull
    public final Group groupBottom;

    static {
        LOCAL_FIELD_COUNT = 0;
    }

    /**
     * Parameter order is the order in which inflate supplies the views, and it differs from the
     * field declarations. Several parameters share a type, so swapping two of them still compiles
     * but binds the wrong view.
     */
    public JobStatusBinding(DataBindingComponent component, View view,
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
            TextView footerText
        ) {
        super((Object) component, view, 0);
        this.iconLeft = iconLeft;
        this.iconCenter = iconCenter;
        this.iconRight = iconRight;
        this.groupTop = groupTop;
        this.groupBottom = groupBottom;
        this.container = container;
        this.progressRow = progressRow;
        this.iconStatus = iconStatus;
        this.titleText = titleText;
        this.iconAction = iconAction;
        this.progressBar = progressBar;
        this.subtitleText = subtitleText;
        this.footerText = footerText;
    }

    /** Inflates layout list_item_home_printer and binds its views. */
    @NonNull
    public static JobStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attachToParent false so the row root comes back rather than the parent; it
        // is added below only when asked. In that case parent must be non-null, because addView is
        // called on it.
        View root = inflater.inflate(R.layout.list_item_home_printer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Each lookup feeds the parameter in the same position: job_status_view4 becomes iconLeft,
        // job_status_view19 becomes groupTop and job_status_view1 becomes container. The binding
        // component passed is null.
        return new JobStatusBindingImpl(null, root, root.findViewById(R.id.job_status_view4),
                root.findViewById(R.id.job_status_view5), root.findViewById(R.id.job_status_view6),
                root.findViewById(R.id.job_status_view19), root.findViewById(R.id.job_status_view22),
                root.findViewById(R.id.job_status_view1), root.findViewById(R.id.job_status_view8),
                root.findViewById(R.id.job_status_view3), root.findViewById(R.id.job_status_view10),
                root.findViewById(R.id.job_status_view11), root.findViewById(R.id.job_status_view12),
                root.findViewById(R.id.job_status_view15), root.findViewById(R.id.job_status_view16));
    }
}
