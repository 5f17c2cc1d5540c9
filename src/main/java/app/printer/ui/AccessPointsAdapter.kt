/*
 * Builds one list row per ApInfo, showing its SSID and a Wi-Fi strength icon. A new row is
 * inflated only when none is offered for reuse. Its two child views are cached in an
 * AccessPointViewHolder stored in the row's tag, and every call rewrites the text and icon for the
 * requested position.
 */
package app.printer.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApInfo

/**
 * Simple adapter for access points list
 */
class AccessPointsAdapter(val accessPoints: Array<ApInfo>) : BaseAdapter() {

    override fun getCount(): Int {
        return accessPoints.size
    }

    override fun getItem(position: Int): Any {
        return accessPoints[position]
    }

    /**
     * The id is simply the position, so row 3 reports id 3 whatever ApInfo it holds.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: AccessPointViewHolder
        val view: View
        if (convertView == null) {
            holder = AccessPointViewHolder()
            // The !! throws if parent is null.
            val itemView = LayoutInflater.from(parent!!.context).inflate(R.layout.item_access_points, null, false)
            val accessPointText = ViewBindings.findChildViewById<TextView>(itemView, R.id.access_point_text)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + itemView.resources.getResourceName(R.id.access_point_text)
                )
            val wifiLevel = ViewBindings.findChildViewById<ImageView>(itemView, R.id.wifi_level)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + itemView.resources.getResourceName(R.id.wifi_level)
                )
            view = itemView as LinearLayout
            holder.accessPointText = accessPointText
            holder.wifiLevelView = wifiLevel
            view.tag = holder
        } else {
            view = convertView
            // A reused row must carry the holder put in its tag at creation, or this cast throws.
            holder = convertView.tag as AccessPointViewHolder
        }
        holder.accessPointText.text = accessPoints[position].ssid
        val signalLevel = accessPoints[position].signalLevel
        // Visibility is reset first because a recycled row may still be hidden by the out-of-range
        // branch from an earlier item.
        holder.wifiLevelView.visibility = View.VISIBLE
        // Levels map to three icons: 0–49 gives wifi1, 50–80 gives wifi3 and 81–100 gives wifi5.
        // For example, 65 shows wifi3, while -1 or 101 hides the icon.
        if (signalLevel in 0..49) {
            holder.wifiLevelView.setImageResource(R.drawable.wifi1)
        } else if (signalLevel in 50..80) {
            holder.wifiLevelView.setImageResource(R.drawable.wifi3)
        } else if (signalLevel in 81..100) {
            holder.wifiLevelView.setImageResource(R.drawable.wifi5)
        } else {
            holder.wifiLevelView.visibility = View.GONE
        }
        return view
    }

    class AccessPointViewHolder {
        lateinit var accessPointText: TextView
        lateinit var wifiLevelView: ImageView
    }
}
