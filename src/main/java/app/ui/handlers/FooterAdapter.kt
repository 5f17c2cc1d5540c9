/*
 * Routes a click to one of three actions chosen by the constructor's type. Type 0 checks and saves
 * the mail address typed into the AppSettingsActivity dialog. Type 1 either launches the camera
 * connect app or shows a guide dialog from PhotoSelectActivity. Any other value posts nextEvent on
 * a ChatbotSignals target. Each branch casts target to the class it expects, so a type and target
 * that don't match throw ClassCastException only when the click happens.
 */
package app.ui.handlers

import settings.SecurePrefs
import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import app.dialog3.LaunchCcDialogFragment
import app.dialog3.PhotoAlbumsGuideDialogFragment
import app.printer.notify.PrinterSettings
import app.viewmodel2.ChatbotSignals
import app.webarchive.CameraConnectHelper
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PhotoSelectActivity
import java.util.regex.Pattern

/**
 * Click listener for the mail address edit dialog, the camera connect button and a view model event.
 */
class FooterAdapter(private val target: Any, private val type: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                val activity = target as AppSettingsActivity
                // Requires the activity's dialog to be open and to hold this EditText; if either
                // is missing, the !! operators throw.
                var mailAddress =
                    activity.dialog!!.findViewById<EditText>(R.id.settings_dismiss_listener_on_dismiss)!!.text.toString()

                // An empty address is accepted; otherwise length and characters are checked.
                val isValid: Boolean
                if (mailAddress.isNotEmpty()) {
                    // Length is checked before the pattern, so a 257-character address fails
                    // without running the regex.
                    if (mailAddress.length > 256) {
                        isValid = false
                    } else {
                        // The character class spans space through slash, colon through at sign,
                        // bracket through backtick and brace through tilde, so any printable ASCII
                        // character passes while a non-ASCII letter or control character fails.
                        val pattern = Pattern.compile("^[a-zA-Z0-9 -/:-@\\[-\\`\\{-\\~]+$")
                        isValid = pattern.matcher(mailAddress).matches()
                    }
                } else {
                    isValid = true
                }

                if (!isValid) {
                    val errorDialog = AlertDialog.Builder(activity)
                        .setMessage(R.string.footer_adapter_message)
                        .setPositiveButton(R.string.ok, DismissOnClickListener())
                        .setOnKeyListener(CancelOnBackKeyListener())
                        .create()
                    // The edit dialog stays open behind this error; when the error is dismissed,
                    // control goes to SettingsDismissListener for this activity.
                    errorDialog.setOnDismissListener(SettingsDismissListener(activity))
                    errorDialog.show()
                } else {
                    activity.mSendMailChangeState = 1
                    activity.dialog!!.dismiss()
                    // The raw input is stored, including an empty string; the none label below
                    // only changes what the list row shows.
                    SecurePrefs.putSecureString("sendmail", mailAddress)
                    if (CNMLJCmnUtil.isEmpty(mailAddress)) {
                        mailAddress = activity.getString(R.string.djc_sett_label_user_none)
                    }
                    activity.settingListAdapter.set(activity.sendMailIndex, mailAddress)
                    activity.settingListAdapter.notifyDataSetChanged()
                }
            }

            1 -> {
                val activity = target as PhotoSelectActivity
                // Throws if no printer is selected.
                val printModel = activity.printerRepository.getSelectedPrinter()!!.modelName

                val settings = PrinterSettings.getInstance()
                val version = CameraConnectHelper.getCameraConnectVersion()

                // Example: version 30 logs ShowCC_1 and tries the launch, showing
                // LaunchCcDialogFragment only when launchCameraConnect returns false. Version 10
                // logs ShowCC_2 and shows that dialog. Version -1 logs ShowCC_2 and shows
                // PhotoAlbumsGuideDialogFragment.
                if (version >= 25) {
                    settings.addHistory(1, "ShowCC_1", printModel)
                    val result = CameraConnectHelper.launchCameraConnect(activity)
                    if (!result) {
                        val nextDialog = LaunchCcDialogFragment()
                        nextDialog.show(
                            activity.supportFragmentManager,
                            "CameraConnectNavigationDialogFragment"
                        )
                    }
                } else {
                    settings.addHistory(1, "ShowCC_2", printModel)

                    if (version >= 0) {
                        val nextDialog = LaunchCcDialogFragment()
                        nextDialog.show(
                            activity.supportFragmentManager,
                            "CameraConnectNavigationDialogFragment"
                        )
                    } else {
                        val nextDialog = PhotoAlbumsGuideDialogFragment()
                        nextDialog.show(
                            activity.supportFragmentManager,
                            "CameraConnectSummaryDialogFragment"
                        )
                    }
                }
                // Runs after the history entry in all three outcomes, even when a dialog has just
                // been shown.
                settings.initStorage()
            }

            else -> {
                (target as ChatbotSignals).nextEvent.postValue(null)
            }
        }
    }
}
