package app.printer.ui

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.HomeItemBinding

class HomeItemViewHolder(binding: HomeItemBinding) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Holds binding.root, so row clicks and labels attach to the whole row.
     */
    val root = binding.root

    val icon = binding.icon

    val titleText = binding.titleText

    val dismissButton = binding.dismissButton

    val badgeImage = binding.badgeImage

    val descriptionText = binding.descriptionText
}
