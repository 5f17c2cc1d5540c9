/*
 * Holds a card's root layout, icon, label and badge views, taken from the binding, so the adapter
 * can bind them directly.
 */
package app.printer.ui

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CardItemBinding

class CardViewHolder(binding: CardItemBinding) : RecyclerView.ViewHolder(binding.root) {
    val root: ConstraintLayout = binding.root
    val icon: ImageView = binding.icon
    val label: TextView = binding.label
    val badge: ImageView = binding.badge
}
