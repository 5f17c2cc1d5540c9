/*
 * Observer whose action is chosen by kind. Kind 0 shows or hides a count on the printer function
 * menu, and kind 1 calls the search presenter's onSelectOrientation with -2. Any other kind logs a
 * successful download for the getting-started fragment's printer. Only kind 0 uses the observed
 * value.
 */
package app.ui.handlers

import app.analytics.AnalyticsLogger
import android.view.View
import androidx.lifecycle.Observer
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment

class SwitchObserver(private val owner: Any, kind: Int) : Observer<Any?> {
    private val kind: Int = kind

    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val count = value as Int?
                val activity = owner as PrinterFunctionMenuActivity
                // A null value throws here.
                val intValue = count!!
                // Counts 0 to 999999 show as they are, for example 42 shows 42. A count of 1234567
                // takes the next branch and shows 999999, and any negative count hides the row.
                if (intValue >= 0 && intValue < 1000000) {
                    activity.binding.countLayout.visibility = View.VISIBLE
                    val string = activity.getString(R.string.switch_observer_text)
                    activity.binding.countText.text = String.format(string, count)
                } else if (count > 999999) {
                    // Larger counts are shown capped at 999999.
                    activity.binding.countLayout.visibility = View.VISIBLE
                    val string = activity.getString(R.string.switch_observer_text)
                    activity.binding.countText.text = String.format(string, 999999)
                } else {
                    activity.binding.countLayout.visibility = View.GONE
                }
            }
            1 -> (owner as SearchPrinterActivity).presenter.onSelectOrientation(-2)
            else -> {
                SmartGettingStartFragment.sendDownloadLog((owner as SmartGettingStartFragment).printer, "success", "200")
            }
        }
    }
}
