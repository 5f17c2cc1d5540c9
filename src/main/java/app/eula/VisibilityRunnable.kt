/*
 * Sets EulaActivity's loading view visibility; does nothing if that view is null.
 */
package app.eula

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity

class VisibilityRunnable(val activity: EulaActivity, val visibility: Int) : Runnable {
    override fun run() {
        activity.mLoadingView?.visibility = visibility
    }
}
