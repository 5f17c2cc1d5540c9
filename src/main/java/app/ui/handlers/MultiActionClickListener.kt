/*
 * Dispatches a click by the constructor's type. Type 0 saves the SNMP community name from the
 * AppSettingsActivity dialog. Type 1 applies reduce-ink-smudges setting value 1. Type 2 asks
 * SearchSelectActivity for camera and fine location permissions. Type 3 posts startEvent on
 * ChatbotSignals. Any other value moves a FullDetailDataBinding pager forward one page. Each
 * branch casts target to its own class, so a mismatched type throws ClassCastException on click.
 */
package app.ui.handlers

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import app.dialog3.DismissOnlyClickListener
import app.ui.binding.FullDetailDataBinding
import app.viewmodel2.ChatbotSignals
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil
import jp.co.fenrovex.android.cnml.print.CNMLPrintLibrary
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ReduceInkSmudgesSettingActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchSelectActivity

/**
 * Multiple Actions Click Listener.
 */
class MultiActionClickListener(private val target: Any, private val type: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                val activity = target as AppSettingsActivity
                val dialog = activity.dialog!!

                // Snmp community name
                val communityName =
                    dialog.findViewById<EditText>(R.id.edit_snmpname)!!
                        .text.toString()

                // An empty name shows an error and returns early, leaving the edit dialog open so
                // the user can enter a name and press the button again.
                if (communityName.isEmpty()) {
                    // Error
                    val errorDialog = AlertDialog.Builder(activity)
                        .setMessage(R.string.djc_sett_msg_enter_name_of_snmp)
                        .setPositiveButton(
                            R.string.ok, DismissOnlyClickListener()
                        ).create()

                    errorDialog.setOnDismissListener(
                        SettingsDismissListener(
                            activity
                        )
                    )
                    errorDialog.show()
                    return
                }

                if (!CNMLJCmnUtil.isEmpty(communityName)) {
                    // Set SNMP community name.
                    CNMLPrintLibrary.setSnmpCommunityName(communityName)
                }

                // Close the dialog.
                activity.dialog!!.dismiss()

                // Update view.
                activity.settingListAdapter.set(0, communityName)
                // The name always goes into row 0 of the settings list rather than a stored index,
                // and the list is redrawn afterwards.
                activity.settingListAdapter.notifyDataSetChanged()
            }

            1 -> {
                val activity = target as ReduceInkSmudgesSettingActivity
                activity.setReduceInkSmudgesSettings(1)
            }

            2 -> {
                val activity = target as SearchSelectActivity

                //runtime permission
                val permissions: Array<String> =
                    arrayOf(
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                    )
                // When requestPermissionsWithGuide returns false, the guide screen opens in the
                // mode from getGuideMode with the value 1; a true result ends the click here.
                if (!activity.requestPermissionsWithGuide(
                        1,
                        permissions, true, false
                    )
                ) {
                    activity.openGuideScreen(
                        SearchSelectActivity.getGuideMode(),
                        1
                    )
                }
            }

            3 -> {
                (target as ChatbotSignals).startEvent.postValue(null)
            }

            else -> {
                // Move to the next page.
                val binding = target as FullDetailDataBinding
                // Example: with currentItem 2 the pager is set to 3.
                val position = binding.pager.currentItem + 1
                binding.pager.currentItem = position
            }
        }
    }
}
