package app.ui.handlers

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity

/**
 * Opens the editor of the tapped settings row: an edit dialog, or the folder picker for the scan
 * directory, whose result comes back under request code 300.
 */
class SettingsItemClickListener(private val activity: AppSettingsActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (position) {
            0 -> activity.showDialogOnUiThread(activity.onTextChangedListener, R.string.STRID_APPSETTING_SNMP_COMMUNITY_NAME, R.layout.dialog_app_setting_snmp)
            activity.proxyIndex -> activity.showDialogOnUiThread(activity.onFocusListener, R.string.STRID_APPSETTING_PROXY, R.layout.dialog_app_setting_proxy)
            activity.userInfoIndex -> activity.showDialogOnUiThread(activity.onItemSelectedListener, R.string.STRID_SETTING_USER_INFORMATION, R.layout.dialog_app_setting_user_info)
            activity.scanDirIndex -> activity.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 300)
            activity.addressIndex -> activity.showDialogOnUiThread(activity.onEditorActionListener, R.string.STRID_SETTING_ADDRESS_CHECK, R.layout.dialog_app_setting_address_check)
            activity.sendMailIndex -> activity.showDialogOnUiThread(activity.onScrollListener, R.string.STRID_SEND_TO_MYEMAIL, R.layout.dialog_app_setting_send_mail)
            activity.faxCheckIndex -> activity.showDialogOnUiThread(activity.onKeyListener, R.string.STRID_NOT_REGIST_FX_ADDRESS, R.layout.dialog_app_setting_fax_check)
        }
    }
}
