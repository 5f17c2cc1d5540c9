/*
 * Supplies RecyclerView cards from a list of FunctionItemData, one card per item, all built from
 * the card_item layout. onCreateViewHolder inflates the layout and wraps its badge, icon and label
 * in a CardViewHolder. onBindViewHolder may first widen the card to maxWidth, then copies the
 * item's icon, title, click listener and badge visibility onto it.
 */
package app.printer.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.ui.binding.CardItemBinding
import app.webarchive.FunctionItemData
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class CardListAdapter(
    val items: List<FunctionItemData>,
    val maxWidth: Int,
    val context: Context?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    /**
     * Every position reports the same layout id, so all rows share one view type and one pool of
     * recycled holders.
     */
    override fun getItemViewType(position: Int): Int = R.layout.card_item

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cardHolder = holder as CardViewHolder
        val layout = cardHolder.root
        val layoutParams = layout.getLayoutParams()
        val origParams = layout.getLayoutParams()
        // The card widens only when maxWidth is not -1, is larger than the current width and is at
        // most UiUtils.dpToPx(204, context). For example, a 300-wide card with maxWidth 350
        // becomes 350 if 350 is within that cap; the width is never reduced here.
        if (origParams != null &&
            context != null &&
            maxWidth != -1 &&
            origParams.width < maxWidth &&
            maxWidth <= UiUtils.dpToPx(204, context)
        ) {
            layoutParams.width = maxWidth
            layout.setLayoutParams(layoutParams)
        }

        val item = items[position]
        cardHolder.icon.setImageResource(item.iconRes)
        cardHolder.label.setText(item.titleRes)
        layout.setOnClickListener(item.clickListener)
        cardHolder.badge.setVisibility(item.cpcIconVisibility)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.getContext())
        val view = inflater.inflate(R.layout.card_item, parent, false)
        // Id of the child view that is looked up; reported if it is missing.
        var missingId = R.id.card_item_badge
        // Views are checked in the order badge, icon, label, and missingId moves on after each
        // find, so the exception names the first absent one.
        val badge = ViewBindings.findChildViewById<ImageView>(view, R.id.card_item_badge)
        if (badge != null) {
            missingId = R.id.card_item_icon
            val icon = ViewBindings.findChildViewById<ImageView>(view, R.id.card_item_icon)
            if (icon != null) {
                missingId = R.id.card_item_label
                val label = ViewBindings.findChildViewById<TextView>(view, R.id.card_item_label)
                if (label != null) {
                    // The inflated root must be a ConstraintLayout, or this cast throws
                    // ClassCastException.
                    val binding = CardItemBinding(view as ConstraintLayout, badge, icon, label)
                    return CardViewHolder(binding)
                }
            }
        }
        val resourceName = view.getResources().getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
