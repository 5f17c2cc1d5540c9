/*
 * Ignores its argument and calls onFinishRequested on SetupActivity's presenter, which must be
 * non-null.
 */
package app.ui.handlers

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

class SetupCallback(private val activity: SetupActivity) : (Void?) -> Unit {
    override fun invoke(p1: Void?) {
        activity.presenter!!.onFinishRequested()
    }
}
