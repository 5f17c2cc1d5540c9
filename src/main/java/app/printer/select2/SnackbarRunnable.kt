package app.printer.select2

import android.content.res.TypedArray
import android.os.Build
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.compat.Api29Compat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.material.snackbar.SnackbarManager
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
        val p = Snackbar.p
        // A CoordinatorLayout is preferred; this throws IllegalArgumentException when no usable
        // parent exists.
        val targetParent = findSuitableParent(view)
        val context = targetParent.getContext()
        val inflater = LayoutInflater.from(context)
        val array: TypedArray = context.obtainStyledAttributes(p)
        // -1 means the theme lacks the attribute; the mtrl layout is used only when both
        // attributes resolve.
        val backgroundColorResId = array.getResourceId(0, -1)
        val maxWidthResId = array.getResourceId(1, -1)
        array.recycle()
        val customView =
            (inflater.inflate(
                if (backgroundColorResId != -1 && maxWidthResId != -1) R.layout.mtrl_layout_snackbar_include else R.layout.design_layout_snackbar_include,
                targetParent,
                false
            ) as SnackbarContentLayout)
        val snackbar: Snackbar = Snackbar(context, targetParent, customView, customView)
        val contentLayout: SnackbarContentLayout = (snackbar.c.getChildAt(0) as SnackbarContentLayout)
        contentLayout.getMessageView().setText(text)
        val tv: TextView? = snackbar.c.findViewById(R.id.snackbar_text)
        if (tv != null) {
            // Long messages wrap to at most 6 lines. Without the text view the snackbar is never
            // queued.
            tv.setMaxLines(6)
            // Snackbar を表示キューに登録して表示
            val manager = SnackbarManager.getInstance()
            // Below API 29 the timeout is 0.
            val timeout =
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) Api29Compat.recommendedTimeout(snackbar.o) else 0
            val callback = snackbar.l
            // Every read and write of the queue state happens under manager.a.
            synchronized(manager.a) {
                // When this callback is already current, only its timeout changes and its pending
                // timeout message is rescheduled.
                if (manager.c(callback)) {
                    manager.c.b = timeout
                    manager.b.removeCallbacksAndMessages(manager.c)
                    manager.f(manager.c)
                }
                else {
                    // Otherwise this callback becomes the next record, reusing an existing next
                    // record for the same callback.
                    if (manager.d != null && manager.d.a.get() === callback) {
                        manager.d.b = timeout
                    }
                    else {
                        manager.d = SnackbarManager.SnackbarRecord(timeout, callback)
                    }
                    val current = manager.c
                    // If the current snackbar is being cancelled, next waits; otherwise next is
                    // promoted and shown at once.
                    if (current == null || !manager.cancelSnackbarLocked(current, 4)) {
                        manager.c = null
                        val next = manager.d
                        if (next != null) {
                            manager.c = next
                            manager.d = null
                            val callback1 = manager.c.a.get()
                            if (callback1 != null) {
                                callback1.show()
                            }
                            else {
                                // A record whose callback is gone is dropped instead of shown.
                                manager.c = null
                            }
                        }
                    }
                }
            }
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
