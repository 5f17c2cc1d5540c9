package app.printer.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.ui.binding.ImageButtonBinding
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.HomeCustomizeActivity

/**
 * Adapter for a guide of drag and drop on Home Customize screen.
 *
 * This adapter manages a single-item "drag and drop guide", which can be dismissed
 * by clicking a close button.
 *
 * This adapter does not bind to actual function data; it only controls visibility
 * of a static guide item (0 or 1 items total).
 *
 * @property isHidden Whether the guide item should be hidden (true = itemCount 0, false = itemCount 1)
 * @property callback Callback whose activity stores that the guide has been deleted
 */
class CustomizeAdapter(
    val isHidden: Boolean,
    val callback: HomeCustomizeActivity.DragGuideCallback,
) : RecyclerView.Adapter<CustomizeAdapter.CustomizeViewHolder>() {

    /**
     * Returns the number of items in the adapter based on visibility.
     * 0 when hidden (guide not shown), 1 when visible (show guide).
     *
     * @return 0 if [isHidden] is true, 1 otherwise
     */
    override fun getItemCount(): Int {
        return if (isHidden) 0 else 1
    }

    /**
     * Returns the view type for the given position.
     * This method returns a constant view type since there's only one type of item.
     *
     * @param position The position in the adapter (always 0 when visible)
     * @return The view type for this position
     */
    override fun getItemViewType(position: Int): Int {
        // The layout resource id doubles as the only view type, so every row shares one holder
        // kind.
        return R.layout.customize_list_item
    }

    /**
     * Views are checked in a fixed order, and missingId always names the one currently being
     * looked up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomizeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.customize_list_item, parent, false)
        // Bind the guide layout's views; the first missing one is reported by its resource name
        var missingId = R.id.button_view
        val buttonView = ViewBindings.findChildViewById<ImageButton>(view, R.id.button_view)
        if (buttonView != null) {
            val layout = view as ConstraintLayout
            missingId = R.id.customize_adapter_on_create_view_holder
            // The next three views are checked for presence only. buttonView is the only child the
            // binding keeps.
            if (ViewBindings.findChildViewById<View>(view, R.id.customize_adapter_on_create_view_holder) != null) {
                missingId = R.id.customize_adapter_on_create_view_holder_2f5
                if (ViewBindings.findChildViewById<ImageView>(view, R.id.customize_adapter_on_create_view_holder_2f5) != null) {
                    missingId = R.id.customize_adapter_on_create_view_holder_682
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.customize_adapter_on_create_view_holder_682) != null) {
                        // The same ConstraintLayout fills both the first and last binding slot, so
                        // hiding containerLayout hides the whole guide row.
                        val binding = ImageButtonBinding(layout, buttonView, layout)
                        return CustomizeViewHolder(binding)
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Binds the guide item data to the ViewHolder.
     *
     * Sets the initial visibility of the guide layout and attaches a click listener
     * to the close button that hides the guide and notifies the adapter when clicked.
     *
     * @param holder The ViewHolder to bind data to
     * @param position The position of the item in the adapter (always 0)
     */
    override fun onBindViewHolder(holder: CustomizeViewHolder, position: Int) {
        // RecyclerView binds rows only when getItemCount is nonzero, which here means isHidden is
        // false.
        val binding = holder.binding

        // Show or hide the guide layout based on the isHidden flag
        binding.containerLayout.visibility = if (isHidden) View.GONE else View.VISIBLE

        // Set up the click listener for the close button
        val onClickListener = DeleteGuideClickListener(holder, this, position)
        // The listener is replaced on every bind, so it always holds the current holder and
        // position.
        binding.buttonView.setOnClickListener(onClickListener)
    }

    /**
     * ViewHolder for the guide item.
     *
     * @property binding ViewBinding for the guide layout components
     */
    class CustomizeViewHolder(val binding: ImageButtonBinding) : RecyclerView.ViewHolder(binding.root)
}
