/*
 * Shows each string of items as the text of one row built from the constraint_text layout.
 * onCreateViewHolder wraps the row's TextView in a ConstraintTextBinding, and onBindViewHolder
 * sets the text for the position.
 */
package app.printer.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.ui.binding.ConstraintTextBinding
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * Shows one string per row.
 */
class StringListAdapter(
    val items: List<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int {
        return items.size


    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on onCreateViewHolder always returning TextViewHolder.
        val viewHolder = holder as TextViewHolder
        viewHolder.binding.textView.text = items.get(position)//根据position取内容

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val view = inflater.inflate(R.layout.constraint_text, parent, false)

        val textView = ViewBindings.findChildViewById<TextView>(view, R.id.text_view)
        // A layout without text_view fails here, with its resource name in the message.
        if (textView == null) {
            val resourceName = view.resources.getResourceName(R.id.text_view)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        return TextViewHolder(ConstraintTextBinding(view as ConstraintLayout, textView))
    }

    class TextViewHolder(val binding: ConstraintTextBinding) : RecyclerView.ViewHolder(binding.rootLayout)

}
