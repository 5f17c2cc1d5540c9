/*
 * Binds a list of FunctionItem values to rows of one button layout, where each row's icon and
 * title come from FunctionResources for the given printer. onCreateViewHolder inflates the row and
 * collects its child views into an ImageButtonRowBinding held by a FunctionViewHolder.
 * onBindViewHolder then fills that binding for the item at the position and attaches fresh click
 * and long-click listeners. A second image in the row is shown only when the printer reports
 * cpcSupport 1 for the enhanced scan or cloud item.
 */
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
import app.ui.binding.ImageButtonRowBinding
import printer.Printer
import function.FunctionItem
import function.FunctionResources
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlin.jvm.internal.Ref

class FunctionListAdapter(
    val functions: List<FunctionItem>,
    val printer: Printer
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Every position reports the same view type, the row layout id, and onCreateViewHolder ignores
     * it and always inflates that layout.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.image_button_row
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns FunctionViewHolder.
        val viewHolder = holder as FunctionViewHolder
        val item = functions[position]

        val iconResourceId = FunctionResources.getIconResId(item, printer)
        val titleResourceId = FunctionResources.getTitleResId(item, printer)

        viewHolder.binding.apply {
            imageOne.setImageResource(iconResourceId)
            textView.setText(titleResourceId)

            val isScanning = (item == FunctionItem.ENHANCED_SCAN)
            val isCPC = (item == FunctionItem.CLOUD)
            // cpcSupport is read only for ENHANCED_SCAN or CLOUD on an IjCsPrinterExtension
            // printer, and any other item or printer gets 0, so imageTwo stays GONE. For example,
            // CLOUD with cpcSupport 1 shows it, while cpcSupport 2 hides it.
            val cpcSupport =
                if ((isScanning || isCPC) && printer is IjCsPrinterExtension) {
                    printer.cpcSupport
                } else {
                    0
                }
            imageTwo.visibility = if (cpcSupport == 1) View.VISIBLE else View.GONE

            // New holders are created on every bind, so each listener gets its own values, and a
            // recycled row does not carry over the previous listener's state.
            var last_click0 = Ref.LongRef()
            var click0 = Ref.LongRef()
            button.setOnClickListener(
                DebouncedRemoveClickListener(click0, last_click0, this@FunctionListAdapter, position)
            )

            button.setOnLongClickListener(ConsumeLongClickListener())
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.image_button_row, parent, false)
        // Looks up the row's views; the id of the first missing one is reported
        var missingId = R.id.button
        val button = ViewBindings.findChildViewById<ImageButton>(view, R.id.button)
        if (button != null) {
            missingId = R.id.image_one
            val imageOne = ViewBindings.findChildViewById<ImageView>(view, R.id.image_one)
            if (imageOne != null) {
                missingId = R.id.dismiss_button
                val imageTwo = ViewBindings.findChildViewById<ImageView>(view, R.id.dismiss_button)
                if (imageTwo != null) {
                    // This view is only checked for presence and is not kept in the binding.
                    missingId = R.id.function_list_adapter_on_create_view_holder
                    if (ViewBindings.findChildViewById<View>(view, R.id.function_list_adapter_on_create_view_holder) != null) {
                        missingId = R.id.text_view_681
                        val textView = ViewBindings.findChildViewById<TextView>(view, R.id.text_view_681)
                        if (textView != null) {
                            val binding = ImageButtonRowBinding(
                                view as ConstraintLayout,
                                button,
                                imageOne,
                                imageTwo,
                                textView
                            )
                            return FunctionViewHolder(binding)
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null, and missingId then names that view's resource in
        // the exception.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun getItemCount(): Int {
        return functions.size
    }

    class FunctionViewHolder(val binding: ImageButtonRowBinding) : RecyclerView.ViewHolder(binding.rootLayout)

}
