package app.printer.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import printer.Printer
import app.ui.binding.CheckBoxRowBinding
import app.ui.handlers.SelectionToggler
import function.FunctionItem
import function.FunctionResources
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

/**
 * Adapter for displaying printer feature items with checkboxes, icons, and text.
 *
 * @property mPrinter The printer instance used for resource resolution
 * @property listener SelectionToggler for notifying checkbox state changes
 */
class PrinterFeatureAdapter(
    val mPrinter: Printer,
    val listener: SelectionToggler,
) : ListAdapter<FunctionItem, PrinterFeatureAdapter.FeatureViewHolder>(diffCallback) {

    // State for keeping track of checked states for each checkbox
    // 各チェックボックスのチェック状態を追跡する状態
    val checkedStates = mutableMapOf<Int, Boolean>()

    /**
     * DiffUtil.ItemCallback for efficient list updates.
     * リストの効率的な更新のためのDiffUtil.ItemCallback。
     */
    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<FunctionItem>() {
            // Matching is by identity, so an equal but distinct instance counts as a removed item
            // plus an inserted one.
            override fun areItemsTheSame(oldItem: FunctionItem, newItem: FunctionItem): Boolean {
                // Check if the items are the same based on their object equality
                // オブジェクトの等価性に基づいてアイテムが同じかどうかを確認します
                return oldItem === newItem
            }

            // Only name is compared. Other field changes don't trigger a rebind of a matched item.
            override fun areContentsTheSame(oldItem: FunctionItem, newItem: FunctionItem): Boolean {
                // Check if the contents of the items are the same
                // アイテムの内容が同じかどうかを確認します
                return oldItem.name == newItem.name
            }
        }
    }

    /**
     * ViewHolder for printer feature rows.
     *
     * @property binding ViewBinding for CheckBoxRow layout
     */
    class FeatureViewHolder(val binding: CheckBoxRowBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Lookups follow a fixed order, and the exception reports the resource name of the first view
     * not found.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_printer_feature, parent, false)
        // Bind the row layout's views; the first missing one is reported by its resource name
        var missingId = R.id.check_box_188
        val checkBox = ViewBindings.findChildViewById<CheckBox>(view, R.id.check_box_188)
        if (checkBox != null) {
            missingId = R.id.dismiss_button
            val leftIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.dismiss_button)
            if (leftIcon != null) {
                missingId = R.id.icon_29d
                val rightIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.icon_29d)
                if (rightIcon != null) {
                    missingId = R.id.divider_view
                    val dividerView = ViewBindings.findChildViewById<View>(view, R.id.divider_view)
                    if (dividerView != null) {
                        missingId = R.id.title_text
                        val titleText = ViewBindings.findChildViewById<TextView>(view, R.id.title_text)
                        if (titleText != null) {
                            missingId = R.id.printer_feature_adapter_on_create_view_holder
                            // Checked for presence only and not stored in the binding.
                            if (ViewBindings.findChildViewById<View>(view, R.id.printer_feature_adapter_on_create_view_holder) != null) {
                                missingId = R.id.description_text
                                val subtitleText = ViewBindings.findChildViewById<TextView>(view, R.id.description_text)
                                if (subtitleText != null) {
                                    // The cast assumes the inflated root is a ConstraintLayout and
                                    // throws ClassCastException otherwise.
                                    val itemBinding = CheckBoxRowBinding(
                                        view as ConstraintLayout,
                                        checkBox,
                                        leftIcon,
                                        rightIcon,
                                        dividerView,
                                        titleText,
                                        subtitleText
                                    )
                                    return FeatureViewHolder(itemBinding)
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Binds feature item to ViewHolder with icon, title, subtitle, and checkbox state.
     *
     * @param holder The ViewHolder to bind data to
     * @param position The position of the item in the adapter
     */
    override fun onBindViewHolder(holder: FeatureViewHolder, position: Int) {
        // The item is a FunctionItem. Every resource id below is resolved for it against mPrinter,
        // so the same feature can show different resources per printer.
        val featureName = getItem(position)

        // Get resource IDs for the current printer
        val titleResId = FunctionResources.getAltIconResId(featureName, mPrinter)
        val descResId = FunctionResources.getDescriptionResId(featureName, mPrinter)
        val modelResId = FunctionResources.getModelNameResId(featureName, mPrinter)

        with(holder.binding) {
            // Set icon, title and subtitle
            rightIcon.setImageResource(titleResId)
            // The title shows the description resource, and the subtitle shows the model-name
            // resource.
            titleText.setText(descResId)
            subtitleText.setText(modelResId)

            // Show CPC icon only for two features when CPC is supported by the printer
            // プリンターがCPCをサポートしている場合、特定の機能のみでCPCアイコンを表示する
            leftIcon.visibility = if (
                (featureName.ordinal == 5 ||
                    featureName.ordinal == 22) &&
                mPrinter is IjCsPrinterExtension &&
                mPrinter.cpcSupport == 1
            ) {
                // The icon is shown only for ordinals 5 or 22 with cpcSupport equal to 1. Ordinals
                // follow FunctionItem's declaration order, so reordering that enum changes which
                // features get the icon.
                View.VISIBLE
            } else {
                View.GONE
            }

            // Checked state is keyed by adapter position, not by item. A position with no entry
            // reads as unchecked.
            checkBox.isChecked = checkedStates[position] == true

            // Clicking the divider toggles the checkbox
            dividerView.setOnClickListener(
                CheckBoxClickListener(position, holder, this@PrinterFeatureAdapter)
            )

            // Both paths write checkedStates and notify listener. The divider path toggles the box
            // itself, while this path relies on the box having toggled already.
            checkBox.setOnClickListener(
                CheckedChangeClickListener(position, holder, this@PrinterFeatureAdapter)
            )
        }
    }
}
