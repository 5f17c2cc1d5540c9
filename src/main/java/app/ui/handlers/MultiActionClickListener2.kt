/*
 * Handles four clicks chosen by kind: saving the address-sharing setting from its dialog, posting
 * a chatbot signal, launching the disc label flow for a printer, and showing the
 * unsupported-function dialog from the printer list. Each branch casts owner to its own type, so
 * the owner must match the kind.
 */
package app.ui.handlers

import settings.SecurePrefs
import app.printer.ui.FunctionItemClickHandler
import app.printer.ui.PrinterListAdapter
import app.analytics.AnalyticsLogger
import android.view.View
import android.widget.CheckBox
import app.dialog3.UnsupportedFunctionDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import app.viewmodel2.ChatbotSignals

/**
 * The kinds map to owners: 0 AppSettingsActivity, 1 ChatbotSignals and 2 FunctionMenuAdapter. Any
 * other kind maps to PrinterListAdapter.
 */
class MultiActionClickListener2(private val owner: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val activity = owner as AppSettingsActivity
                // Uses activity.dialog, which AddressCheckShowListener sets when the dialog is
                // shown; a null dialog or a layout without the checkbox throws.
                val dialog = activity.dialog!!
                val advCheckBox =
                    dialog.findViewById<CheckBox>(R.id.address_check_checkbox)!!
                val menuValue: String
                // Stores "1" or "0" under the key that AddressCheckShowListener reads to restore
                // the checkbox, then closes the dialog and puts the matching label in the address
                // row.
                if (advCheckBox.isChecked) {
                    menuValue = activity.getString(R.string.message_wifi_direct_connection_allowed)
                    val menuString = "1"
                    SecurePrefs.putSecureString("ProvideAddressToSelectedPrinter", menuString)
                } else {
                    menuValue = activity.getString(R.string.message_wifi_direct_connection_not_allowed)
                    val menuString = "0"
                    SecurePrefs.putSecureString("ProvideAddressToSelectedPrinter", menuString)
                }
                dialog.dismiss()
                activity.settingListAdapter[activity.addressIndex] = menuValue
                activity.settingListAdapter.notifyDataSetChanged()
            }
            1 -> (owner as ChatbotSignals).signal19.postValue(null)
            2 -> {
                // For kind 2 the owner is cast to FunctionItemClickHandler.
                val clickHandler = owner as FunctionItemClickHandler
                val printer = clickHandler.printer
                // The tap is logged before the cast, so it is recorded even if the printer is not
                // an IjCsPrinterExtension and the cast throws.
                AnalyticsLogger.logEventWithPrinter("disc_label_button_tap", printer)
                val extension = printer as IjCsPrinterExtension
                val callback = androidx.privacysandbox.ads.adservices.java.internal.DiscLabelAppLauncher(clickHandler, extension)
                clickHandler.activity.checkConnectionAndRun(extension, callback, 3, false, false)
            }
            else -> {
                val adapter = owner as PrinterListAdapter
                val listener = adapter.listener
                val dialog = UnsupportedFunctionDialogFragment()
                // Throws ClassCastException unless the list listener's delegate is a
                // SelectFragment.
                val selectFragment = listener.delegate as SelectFragment
                val supportFragmentManager = selectFragment.mainActivity.supportFragmentManager
                dialog.showIfSupported(supportFragmentManager, androidx.work.impl.DialogFollowUpAction(selectFragment, 4))
            }
        }
    }
}
