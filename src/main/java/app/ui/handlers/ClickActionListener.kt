/*
 * Handles a click in one of two ways chosen by mode: mode 0 cancels an AlertDialog target, and any
 * other mode steps a ViewerActivity gallery back by one item. The gallery step does nothing when
 * the gallery or its uris are null, and any exception it throws is swallowed.
 */
package app.ui.handlers

import android.app.AlertDialog
import android.view.View
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity

class ClickActionListener(val target: Any, val mode: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                (target as AlertDialog).cancel()
            }
            else -> {
                val holder = target as ViewerActivity.GalleryHolder
                val gallery = holder.gallery
                if (gallery == null || holder.uris == null) {
                    return
                }
                try {
                    val selectedView = gallery.selectedView as ViewerActivity.GalleryHolder.PageView?
                    // Only move to the previous item while the current view is not animating
                    if (selectedView == null || !selectedView.isAnimating()) {
                        val pos = gallery.selectedItemPosition
                        // Position 0 is the first item and stays put; at position 3 the selection
                        // becomes 2.
                        if (pos > 0) {
                            gallery.setSelection(pos - 1)
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
