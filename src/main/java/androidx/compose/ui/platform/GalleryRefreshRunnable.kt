package androidx.compose.ui.platform

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity

/** Kind 1 rebuilds the viewer's gallery. */
class GalleryRefreshRunnable(private val activity: ViewerActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) activity.refreshGallery()
    }
}
