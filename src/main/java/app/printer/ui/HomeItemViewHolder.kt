package app.printer.ui

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.HomeItemBinding

class HomeItemViewHolder(binding: HomeItemBinding) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Holds the divider view, not binding.root, so row clicks and labels attach to the divider.
     */
    val root = binding.dividerView

    val icon = binding.icon

    val titleText = binding.titleText

    val dismissButton = binding.dismissButton

    val badgeImage = binding.badgeImage

    val descriptionText = binding.descriptionText
}
