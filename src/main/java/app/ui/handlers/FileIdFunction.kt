/*
 * Returns the FILE_ID string extra from the activity's launching intent when invoked, or null when
 * the extra is absent.
 */
package app.ui.handlers

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CreativeParkContentsDownloadActivity

class FileIdFunction(private val activity: CreativeParkContentsDownloadActivity) : () -> Any? {
    override operator fun invoke(): Any? {
        return with(activity) {
            intent.getStringExtra("FILE_ID")
        }
    }
}
