package app.printer.ui

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ButtonItemBinding

/**
 * ボタンリスト アイテムViewホルダー
 */
class ButtonViewHolder(val binding: ButtonItemBinding) : RecyclerView.ViewHolder(binding.root)
