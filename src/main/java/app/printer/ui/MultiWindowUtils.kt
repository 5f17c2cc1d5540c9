/*
 * Reports multi-window mode as true whenever ArcSystemUtils.hasArcFeature holds for the
 * application context, otherwise uses the activity's own isInMultiWindowMode.
 */
package app.printer.ui

import android.app.Activity
import arc.network.ArcSystemUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

object MultiWindowUtils {
    @JvmStatic
    fun isMultiWindow(activity: Activity): Boolean {
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) return true
        return activity.isInMultiWindowMode
    }

}
