package app.printer.select2

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * For action 0 the target is a SelectFragment and extra a Handler; otherwise the target is a View
 * and extra the message String.
 */
class SnackbarRunnable(private val action: Int, private val target: Any, private val extra: Any) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
        val fragment = target as SelectFragment
        val handler = extra as Handler
        // タイマーが動作中の場合停止
        fragment.pollingTask?.cancel()
        handler.post(SelectRefreshRunnable(fragment))
            }
            else -> {
        val view = target as View
        val text = extra as String
        // A CoordinatorLayout is preferred; this throws IllegalArgumentException when no usable
        // parent exists. make picks the mtrl or the design layout from the theme.
        val snackbar: Snackbar = Snackbar.make(findSuitableParent(view), text, Snackbar.LENGTH_LONG)
        val tv: TextView? = snackbar.view.findViewById(R.id.snackbar_text)
        if (tv != null) {
            // Long messages wrap to at most 6 lines. Without the text view the snackbar is never
            // queued.
            tv.setMaxLines(6)
            // Snackbar を表示キューに登録して表示 (from API 29 on, the recommended timeout)
            snackbar.show()
        }
            }
        }
    }

    /**
     * Walks up to the root. It returns the first CoordinatorLayout or the content FrameLayout;
     * otherwise it falls back to the outermost other FrameLayout seen.
     */
    private fun findSuitableParent(view: View): ViewGroup {
        var view: View? = view
        var fallback: ViewGroup? = null
        do {
            if (view is CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return view
            }
            else if (view is FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return view
                }
                else {
                    // It's not the content view but we'll use it as our fallback
                    fallback = view
                }
            }

            if (view != null) {
                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                val parent: ViewParent? = view.getParent()
                view = if (parent is View) parent else null
            }
        } while (view != null)

        // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
        require(fallback != null) { "No suitable parent found from the given view. Please provide a valid view." }
        return fallback
    }
}
