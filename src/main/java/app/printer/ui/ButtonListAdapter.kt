/*
 * Shows each UiCustomizeButtonData as one row. It inflates button_item, wraps it in a
 * ButtonItemBinding held by a ButtonViewHolder, and on bind copies the item's title and click
 * listener onto the TextView. There is only one view type, so every holder this adapter creates is
 * a ButtonViewHolder, and the cast in onBindViewHolder relies on that.
 */
package app.printer.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.ui.binding.ButtonItemBinding
import app.webarchive.UiCustomizeButtonData
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * 機能項目をリスト表示する RecyclerView アダプター。
 */
class ButtonListAdapter(
    val buttons: List<UiCustomizeButtonData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * レイアウトIDをビュータイプとして返す
     */
    override fun getItemViewType(position: Int): Int = R.layout.button_item

    override fun getItemCount(): Int = buttons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The binding is built by hand, so the root of button_item must be a FrameLayout holding a
        // TextView with id button, or creation throws.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.button_item, parent, false)
        val button = ViewBindings.findChildViewById<TextView>(view, R.id.button)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.button)
            )
        val binding = ButtonItemBinding(view as FrameLayout, button)
        return ButtonViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val buttonData = buttons[position]
        val binding = (holder as ButtonViewHolder).binding
        binding.button.apply {
            text = buttonData.title
            // Setting the listener on every bind replaces the one left by the item this recycled
            // holder showed before.
            setOnClickListener(buttonData.clickListener)
        }
    }
}
