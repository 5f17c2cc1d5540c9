/*
 * Returns the ABP_LAUNCH string extra of the activity's current intent, read fresh on each call,
 * or null when that extra is absent.
 */
package app.ui.handlers

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity

class LaunchExtraProvider(val activity: AbpActivity) : Function0<String?> {
    override fun invoke(): String? {
        return this.activity.intent.getStringExtra("ABP_LAUNCH")
    }
}
