package app.printer.ui

import android.view.View
import app.analytics.AnalyticsLogger
import app.dialog3.UnsupportedFunctionDialogFragment
import app.printer.notify.PrinterSettings
import androidx.room.g

class SmartphoneCopyClickListener(
    private val owner: FunctionItemClickHandler,
    private val type: Int,
) : View.OnClickListener {
    /**
     * Type 0 only offers the unsupported-function dialog, with g(owner, 2) as its action.
     */
    override fun onClick(v: View) {
        if (type == 0) {
            val fragmentManagerLocal = owner.activity.supportFragmentManager
            UnsupportedFunctionDialogFragment().showIfSupported(
                fragmentManagerLocal,
                g(owner, 2),
            )
        } else {
            val ctx = owner.activity
            val selectFragment = FunctionItemClickHandler.findSelectFragment(ctx)
            if (selectFragment != null) {
                // The select screen is marked inactive before the copy flow starts. This is
                // skipped when no SelectFragment is found.
                selectFragment.isActive = false
            }
            val ps = PrinterSettings.getInstance()
            val currentPrinter = owner.currentPrinter
            ps.addHistory(
                1,
                "ShowTopSmartphoneCopy",
                PrinterSettings.getModelDisplayName(currentPrinter),
            )
            ps.initStorage()
            AnalyticsLogger.logScreenView("SmartphoneCopyCapture")
            AnalyticsLogger.logEventWithPrinter(
                "smart_phone_copy_button_tap",
                currentPrinter,
            )
            // Camera capture starts here only when requestPermissionsWithGuide returns false for
            // the CAMERA permission.
            if (!ctx.requestPermissionsWithGuide(
                    1,
                    arrayOf<String>("android.permission.CAMERA"),
                    true,
                    false,
                )
            ) {
                owner.startCameraCapture()
            }
        }
    }
}
