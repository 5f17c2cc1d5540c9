/*
 * Reads, writes and copies the parcelable job parameters that an Intent carries under the
 * params.PRINT, params.SCAN, params.VIEWER and params.MISC extras, and checks whether this app's
 * manifest requests given permissions. The getters return a newly built default object when the
 * extra is missing or has another type, so callers never get null. copyIntent builds a new Intent
 * from the base intent's action, categories, type and extras. In the copy, each of the four known
 * parameters is replaced with a new instance constructed from the original.
 */
package app.print.intent

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable
import app.webarchive.BooleanParcel
import app.webarchive.JobOptions
import app.webarchive.PrintJobInfo
import app.webarchive.UriListParcelable

object PrintIntentHelper {
    /**
     * Returns true only if every entry appears in this package's requested permissions. A null or
     * empty array, a null entry or a failed package lookup gives false.
     */
    @JvmStatic fun hasRequestedPermissions(context: Context, permissions: Array<String>?): Boolean {
        if (permissions == null || permissions.isEmpty()) {
            return false
        }
        var packageInfo: PackageInfo?
        try {
            packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_PERMISSIONS
            )
        } catch (_: PackageManager.NameNotFoundException) {
            // With packageInfo left null, the safe-call chain below is not true, so the loop
            // returns false at the first permission.
            packageInfo = null
        }
        for (str in permissions) {
            if (str == null || packageInfo?.requestedPermissions?.any { it == str } != true) {
                return false
            }
        }
        return true
    }

    @JvmStatic fun copyIntent(baseIntent: Intent): Intent {
        // Only action, categories, type and extras are carried over, so data, component and flags
        // of baseIntent are not set on the result.
        val intent = Intent()
        intent.action = baseIntent.action
        baseIntent.categories?.let {
            it.forEach { category ->
                intent.addCategory(category)
            }
        }
        intent.type = baseIntent.type

        if (baseIntent.extras != null) {
            // The bundle starts with all of baseIntent's extras. Then each known parameter of the
            // expected class is overwritten with a new instance built from it. Extras of another
            // class keep the value the bundle already holds.
            Bundle(baseIntent.extras).apply {
                val print = baseIntent.getParcelableExtra<Parcelable>("params.PRINT")
                if (print is PrintJobInfo) {
                    putParcelable("params.PRINT", PrintJobInfo(print))
                }
                val scan = baseIntent.getParcelableExtra<Parcelable>("params.SCAN")
                if (scan is BooleanParcel) {
                    putParcelable("params.SCAN", BooleanParcel(scan))
                }
                val viewer = baseIntent.getParcelableExtra<Parcelable>("params.VIEWER")
                if (viewer is UriListParcelable) {
                    putParcelable("params.VIEWER", UriListParcelable(viewer))
                }
                val misc = baseIntent.getParcelableExtra<Parcelable>("params.MISC")
                if (misc is JobOptions) {
                    putParcelable("params.MISC", JobOptions(misc))
                }
                intent.putExtras(this)
            }
        }
        return intent
    }

    /**
     * Falls back to a default JobOptions when the extra is absent or is not a JobOptions.
     */
    @JvmStatic fun getMiscParams(intent: Intent) = intent.getParcelableExtra<Parcelable>("params.MISC") as? JobOptions ?: JobOptions()

    @JvmStatic fun getPrintParams(intent: Intent): PrintJobInfo =
        intent.getParcelableExtra<Parcelable>("params.PRINT") as? PrintJobInfo ?: PrintJobInfo()

    @JvmStatic fun setMiscParams(intent: Intent, extras: JobOptions) {
        intent.putExtra("params.MISC", extras)
    }

    @JvmStatic fun setPrintParams(intent: Intent, extras: PrintJobInfo) {
        intent.putExtra("params.PRINT", extras)
    }

    @JvmStatic fun setViewerParams(intent: Intent, viewerParams: UriListParcelable?) {
        intent.putExtra("params.VIEWER", viewerParams)
    }
}
