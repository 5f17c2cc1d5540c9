package tasks

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity

/** Kind 2 redraws the viewer's options menu. */
class ViewerUiRunnable(private val activity: ViewerActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 2) activity.invalidateOptionsMenu()
    }
}
