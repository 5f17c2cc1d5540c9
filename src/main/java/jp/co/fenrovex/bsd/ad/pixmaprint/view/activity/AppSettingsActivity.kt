/*
 * Lists the app's settings as label and value rows and lets the user change them. onResume
 * rebuilds the adapter from the print library, the proxy state and stored preferences. It records
 * each row's position in an index field and wires the list to SettingsItemClickListener. Each
 * listener field holds this activity and is created along with it. When the picker returns with
 * request code 300, onActivityResult keeps access to the chosen tree, stores its URI and rewrites
 * the scan directory row in place.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.documentfile.provider.DocumentFile
import app.eula.ActionClickListener
import app.ui.handlers.AddressCheckShowListener
import app.ui.handlers.AppSettingsDismissListener2
import app.ui.handlers.AppSettingsShowListener
import app.ui.handlers.EditDialogShowListener
import app.ui.handlers.FaxAddressDialogShowListener
import app.ui.handlers.LoginDialogShowListener
import app.ui.handlers.MultiActionClickListener
import app.ui.handlers.MultiActionClickListener2
import app.ui.handlers.FooterAdapter
import app.ui.handlers.SettingsItemClickListener
import app.ui.handlers.ShowEditDialogRunnable
import app.ui.handlers.SnmpCommunityDialogShowListener
import app.ui.handlers.UserInfoSaveClickListener
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil
import jp.co.fenrovex.android.cnml.print.CNMLPrintLibrary
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import settings.SecurePrefs
import device.status.ProxyUtil
import settings.SettingsHelper
import app.printer.ui.LabelListAdapter

class AppSettingsActivity : PrinterConnectActivity() {

    /**
     * Replaced with a fresh adapter on every onResume, so rows reflect current preferences;
     * onActivityResult edits the instance built by the last onResume.
     */
    lateinit var settingListAdapter: LabelListAdapter
    var dialog: AlertDialog? = null
    var settingsLayout: LinearLayout? = null
    var isChecked: Boolean = false
    var summaryText: TextView? = null
    var checkBox: CheckBox? = null
    var firstEditText: EditText? = null
    var secondEditText: EditText? = null
    var thirdEditText: EditText? = null
    var fourthEditText: EditText? = null
    var pendingIndex: Int = 0
    val securePrefs = SecurePrefs()
    /**
     * Row positions set by onResume. They are -1 until then, and scanDirIndex stays -1 when the
     * scan directory row is not added.
     */
    var proxyIndex: Int = -1
    var userInfoIndex: Int = -1
    var scanDirIndex: Int = -1
    var addressIndex: Int = -1
    var sendMailIndex: Int = -1
    var faxCheckIndex: Int = -1
    var mSendMailChangeState: Int = 0
    val onItemSelectedListener = LoginDialogShowListener(this)
    val onCheckedListener = UserInfoSaveClickListener(this, 0)
    val onTextChangedListener = SnmpCommunityDialogShowListener(this)
    val onClickListener = MultiActionClickListener(this, 0)
    val onFocusListener = AppSettingsShowListener(this)
    val onLongClickListener = AppSettingsDismissListener2(this)
    val onEditorActionListener = AddressCheckShowListener(this)
    val onDismissListener = MultiActionClickListener2(this, 0)
    val onKeyListener = FaxAddressDialogShowListener(this)
    val onTouchListener = ActionClickListener(this, 1)
    val onScrollListener = EditDialogShowListener(this)
    val onSelectListener = FooterAdapter(this, 0)

    /**
     * Does nothing for a null dialog; otherwise the view with resId must exist in it. Selecting
     * all lets typing replace the current value, and flag 1 is InputMethodManager.SHOW_IMPLICIT.
     */
    fun selectAllAndShowKeyboard(dialog: AlertDialog?, resId: Int) {
        if (dialog != null) {
            val editText = dialog.findViewById<EditText>(resId)!!
            editText.selectAll()
            val inputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(editText, 1)
        }
    }

    /**
     * Can be called off the main thread: ShowEditDialogRunnable is posted with runOnUiThread,
     * which runs it at once if already on the UI thread. Note that the runnable takes title,
     * layout and listener in a different order.
     */
    fun showDialogOnUiThread(
        listener: DialogInterface.OnShowListener,
        title: Int,
        layout: Int,
    ) {
        runOnUiThread(
            ShowEditDialogRunnable(this, title, layout, listener)
        )
    }

    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // 300 is REQUEST_CODE. Other requests, cancelled picks and results without a URI leave the
        // settings untouched.
        if (requestCode == 300 && resultCode == RESULT_OK) {
            data?.data?.let { uri ->
                val contentResolver =
                    MyApplication.getAppContext().contentResolver
                // Persisting read and write permission keeps access to the tree after the app
                // restarts, which onResume relies on when it checks canRead and canWrite.
                contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                // Saved under the same preference file and key names that onResume reads the
                // directory back from.
                SettingsHelper(
                    this,
                    "directory_for_scan"
                ).save(uri.toString(), "directory_for_scan.uri")

                val documentFile = DocumentFile.fromTreeUri(this, uri)
                var documentFileName = if (documentFile != null) {
                    documentFile.name ?: ""
                } else {
                    ""
                }

                // A tree with no readable name shows the not-set label instead of a blank value.
                if (CNMLJCmnUtil.isEmpty(documentFileName)) {
                    documentFileName =
                        getString(R.string.STRID_SCANSET_DIRECTRY_NOT_SET)
                    settingListAdapter.set(scanDirIndex, documentFileName)
                } else {
                    settingListAdapter.set(scanDirIndex, documentFileName)
                }
                settingListAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_view)
        val toolbar = findViewById<View>(R.id.toolbar_id) as Toolbar
        toolbar.setTitle(R.string.STRID_SETUP_APPLICATION_SETTING)
        setSupportActionBar(toolbar)
    }

    override fun onResume() {
        super.onResume()
        // Row positions follow add order: 0 SNMP community, 1 proxy, 2 user info, then the scan
        // directory (only above API 28), address check, send-to-mail and fax address check. Above
        // API 28 the last four rows land at 3, 4, 5 and 6. Otherwise the last three land at 3, 4
        // and 5.
        settingListAdapter = LabelListAdapter(this, false)
        settingListAdapter.add(
            getString(R.string.STRID_APPSETTING_SNMP_COMMUNITY_NAME),
            CNMLPrintLibrary.getSnmpCommunityName()
        )
        val label =
            if (ProxyUtil.proxyEnabled) {
                getString(R.string.STRID_APPSETTING_PROXY_ENABLE)
            } else {
                getString(R.string.STRID_APPSETTING_PROXY_DISABLE)
            }
        settingListAdapter.add(
            getString(R.string.STRID_APPSETTING_PROXY), label
        )
        // Row positions; the scan directory row only exists above API 28.
        var index = 1
        proxyIndex = index
        val userName = SecurePrefs.getString("UserInfoUserName")
        // Only a stored "0" means a named user, shown by name, or by the not-set label when the
        // name is empty. Any other value, including none, shows the guest label.
        val userInfoValue =
            if ("0" == SecurePrefs.getString("UserInfoGuestLogin")) {
                if (CNMLJCmnUtil.isEmpty(userName)) {
                    getString(R.string.STRID_APPSETTING_USERINFO_NOT_SET)
                } else {
                    userName
                }
            } else {
                getString(R.string.STRID_APPSETTING_USERINFO_GUEST)
            }
        settingListAdapter.add(
            getString(R.string.STRID_SETTING_USER_INFORMATION),
            userInfoValue
        )
        index++
        userInfoIndex = 2
        index++
        if (Build.VERSION.SDK_INT > 28) {
            val settingsPrefs: SharedPreferences =
                getSharedPreferences("directory_for_scan", MODE_PRIVATE)
            val scanDir =
                settingsPrefs.getString("directory_for_scan.uri", null)
            // An unset directory shows the not-set label. A stored tree that no longer exists or
            // lacks read or write access shows an empty value instead.
            val dirLabel = if (CNMLJCmnUtil.isEmpty(scanDir)) {
                getString(R.string.STRID_SCANSET_DIRECTRY_NOT_SET)
            } else {
                val documentFile = DocumentFile.fromTreeUri(
                    MyApplication.getAppContext(),
                    Uri.parse(scanDir)
                )
                if (documentFile != null && documentFile.exists()
                    && documentFile.canRead() && documentFile.canWrite()
                ) {
                    documentFile.name
                        ?: getString(R.string.STRID_SCANSET_DIRECTRY_NOT_SET)
                } else {
                    ""
                }
            }
            settingListAdapter.add(
                getString(R.string.STRID_SETTING_SCAN_STORAGE), dirLabel
            )
            scanDirIndex = index
            index++
        }
        // Only "0" shows unchecked; any other value, including none, shows checked.
        val addressValue = if (
            "0" ==
            SecurePrefs.getString("ProvideAddressToSelectedPrinter")
        ) {
            getString(R.string.STRID_CHECK_BOX_UNCHECK)
        } else {
            getString(R.string.STRID_CHECK_BOX_CHECK)
        }
        settingListAdapter.add(
            getString(R.string.STRID_SETTING_ADDRESS_CHECK), addressValue
        )
        addressIndex = index
        index++
        val mail = SecurePrefs.getString("sendmail")
        val sendMailValue = if (CNMLJCmnUtil.isEmpty(mail)) {
            getString(R.string.STRID_APPSETTING_USERINFO_NOT_SET)
        } else {
            mail
        }
        settingListAdapter.add(
            getString(R.string.STRID_SEND_TO_MYEMAIL), sendMailValue
        )
        sendMailIndex = index
        index++
        val faxCheck =
            SecurePrefs.getString(
                "appolonFaxAddressCheck"
            )
        // The reverse of the address check: only "1" shows checked, while null or any other value
        // shows unchecked.
        val faxCheckValue = if (faxCheck != null) {
            if (
                faxCheck == "1"
            ) {
                getString(R.string.STRID_CHECK_BOX_CHECK)
            } else {
                getString(R.string.STRID_CHECK_BOX_UNCHECK)
            }
        } else {
            getString(R.string.STRID_CHECK_BOX_UNCHECK)
        }
        settingListAdapter.add(
            getString(R.string.STRID_NOT_REGIST_FX_ADDRESS), faxCheckValue
        )
        // Last row, so index is not advanced afterwards.
        faxCheckIndex = index
        val listView = findViewById<ListView>(R.id.LSTV_APPSETTING_INDEX)!!
        // 2 is View.OVER_SCROLL_NEVER, which turns off the overscroll effect.
        listView.overScrollMode = 2
        listView.requestFocus()
        listView.adapter = settingListAdapter
        // Taps go to SettingsItemClickListener, which holds this activity.
        listView.onItemClickListener = SettingsItemClickListener(this)
    }

    companion object {
        /**
         * Matches the literal 300 checked in onActivityResult.
         */
        const val REQUEST_CODE = 300
    }
}
