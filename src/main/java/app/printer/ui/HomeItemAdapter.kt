/*
 * Shows each FunctionItemData as one home-screen row. onCreateViewHolder inflates item_home_item,
 * looks up its required children in a fixed order and wraps them in a HomeItemBinding held by a
 * HomeItemViewHolder. onBindViewHolder copies the item's icon, title, click handlers and
 * dismiss-button visibility into the row, fills or clears the optional badge and description, and
 * then builds the row's spoken label from the texts just set. Rows are reused across items, so
 * each optional part is written in both branches and no value from a previous item survives.
 */
package app.printer.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.ui.binding.HomeItemBinding
import app.webarchive.FunctionItemData
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

/**
 * Adapter for home screen function items.
 *
 * ## Sub-text Display Rules
 *
 * - The badge icon is shown when [FunctionItemData.subIconRes] is not null.
 * - The description is shown when [FunctionItemData.subTitleRes] is not null, otherwise it is hidden.
 * - The badge click action is set when [FunctionItemData.subClickListener] is not null.
 *
 * @property items List of function items to display
 */
class HomeItemAdapter(
    val items: List<FunctionItemData>,
) : RecyclerView.Adapter<HomeItemViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_item, parent, false)
        // Bind the item layout's views; the first missing one is reported by its resource name
        var missingId = R.id.dismiss_button
        val dismissButton = ViewBindings.findChildViewById<ImageView>(view, R.id.dismiss_button)
        if (dismissButton != null) {
            // The layout root must be a ConstraintLayout or this cast throws; it is passed as the
            // binding's root.
            val layout = view as ConstraintLayout
            missingId = R.id.icon_29d
            val icon = ViewBindings.findChildViewById<ImageView>(view, R.id.icon_29d)
            if (icon != null) {
                missingId = R.id.badge_image
                val badgeImage = ViewBindings.findChildViewById<ImageView>(view, R.id.badge_image)
                if (badgeImage != null) {
                    missingId = R.id.divider_view
                    val dividerView = ViewBindings.findChildViewById<View>(view, R.id.divider_view)
                    if (dividerView != null) {
                        missingId = R.id.title_text
                        val titleText = ViewBindings.findChildViewById<TextView>(view, R.id.title_text)
                        if (titleText != null) {
                            missingId = R.id.home_item_adapter_on_create_view_holder
                            // This child is only checked for presence and is not kept in the
                            // binding.
                            if (ViewBindings.findChildViewById<View>(view, R.id.home_item_adapter_on_create_view_holder) != null) {
                                missingId = R.id.description_text
                                val descriptionText = ViewBindings.findChildViewById<TextView>(view, R.id.description_text)
                                if (descriptionText != null) {
                                    val binding = HomeItemBinding(
                                        layout,
                                        dismissButton,
                                        icon,
                                        badgeImage,
                                        dividerView,
                                        titleText,
                                        descriptionText
                                    )
                                    return HomeItemViewHolder(binding)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. missingId was set just before that lookup, so
        // if badge_image is absent the message names badge_image.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(holder: HomeItemViewHolder, position: Int) {
        // Position indexes items directly, so it must be below items.size.
        val item = items[position]

        with(holder) {
            // ===========================================
            // Icon and title
            // ===========================================
            icon.setImageResource(item.iconRes)
            titleText.setText(item.titleRes)

            // ===========================================
            // Item click listener
            // ===========================================
            root.setOnClickListener(item.clickListener)

            // ===========================================
            // CPC icon visibility
            // ===========================================
            dismissButton.visibility = item.cpcIconVisibility

            // ===========================================
            // Sub-text section (badge + description)
            // ===========================================
            val context = MyApplication.getAppContext()

            if (item.subIconRes != null) {
                badgeImage.setImageResource(item.subIconRes)

                // Set content description based on icon resource
                if (item.subIconRes == R.drawable.ic_caution) {
                    // Only the caution badge gets a spoken label; any other badge is silent to
                    // screen readers.
                    badgeImage.contentDescription =
                        context.getString(R.string.label_quantity_remaining_is_limited)
                } else {
                    badgeImage.contentDescription = null
                }
            } else {
                // Clear badge and content description
                badgeImage.setImageDrawable(null)
                // Both image and label are cleared so a reused row does not keep the previous
                // item's badge.
                badgeImage.contentDescription = null
            }

            if (item.subTitleRes != null) {
                descriptionText.setText(item.subTitleRes)
                descriptionText.visibility = View.VISIBLE
            } else {
                // The text is cleared as well as hidden because it is read back below for the row
                // label; leftover text would otherwise be announced.
                descriptionText.text = null
                descriptionText.visibility = View.GONE
            }

            if (item.subClickListener != null) {
                badgeImage.setOnClickListener(item.subClickListener)
            } else {
                badgeImage.setOnClickListener(null)
                // Passing null to setOnClickListener still marks the view clickable, so
                // clickability is switched off afterwards.
                badgeImage.isClickable = false
            }

            // Set content description for whole item (title + description)
            val titleString = titleText.text.toString()
            // Texts are read back from the views, so the label matches what is displayed.
            val descriptionString = descriptionText.text.toString()
            if (descriptionString.isNotEmpty()) {
                // For title Print and description Photo, the label is "Print, Photo"; with no
                // description it is just the title.
                root.contentDescription = "$titleString, $descriptionString"
            } else {
                root.contentDescription = titleString
            }
        }
    }

    override fun onViewRecycled(holder: HomeItemViewHolder) {
        // The badge drawable is dropped when a row leaves the screen; the next bind sets or clears
        // it again anyway.
        super.onViewRecycled(holder)
        // Clear badge image
        holder.badgeImage.setImageDrawable(null)
    }
}
