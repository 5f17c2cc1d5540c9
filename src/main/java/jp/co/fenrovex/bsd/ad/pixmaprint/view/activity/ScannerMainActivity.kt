/*
 * Runs the scan start screen. It reads the selected printer from printerRepository and shows
 * dialog 1 when none is saved. On every resume it rebuilds the start button, the scan setting list
 * and the save-folder action from whether that printer can scan. When another app launches it,
 * applyScanFormat picks the scan format from the incoming intent, and the scanning screen is
 * started for result code 2 so its result can go back to the caller. Above Android P it keeps a
 * document-tree folder in the "directory_for_scan" preferences, checks on resume that it still
 * exists, and stores the folder returned for request codes 4 and 5.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import app.dialog.AlertDialogBuilder
import app.analytics.AnalyticsLogger
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModelProvider
import app.dialog3.ConfirmDialogFragment
import app.dialog3.DialogUtils
import app.dialog3.ExitConfirmDialogFragment
import app.ui.handlers.DirectoryDialogObserver
import app.ui.handlers.DocumentTreeObserver
import app.ui.handlers.ScannerDirectoryClickListener
import app.ui.handlers.ScannerItemClickListener
import app.ui.handlers.ScannerStartClickListener
import app.print.intent.PrintIntentHelper
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import app.net.NetworkUtils
import app.webarchive.BooleanParcel
import app.consent.ScanDirectoryPrefs
import printer.Printer
import printer.PrinterSetting
import scanner.ScannerDevice
import app.printer.notify.PrinterSettings
import app.printer.notify.SingleUseGate
import app.printer.ui.HomeMenuBuilder
import app.printer.ui.LabelListAdapter
import app.printer.ui.UiUtils
import app.compose.util.ComposeUtil
import app.viewmodel2.CounterViewModel

class ScannerMainActivity : PrinterConnectActivity() {

    /** 選択中のプリンター */
    var printer: Printer? = null

    /**
     * Created in onCreate, where its documentTree and directoryDialog live data get observers
     * bound to this activity, so it cannot be read before onCreate runs.
     */
    lateinit var viewModel: CounterViewModel

    /** スキャン完了 */
    var scanCompleted: Boolean = false

    /** 外部連携 */
    var fromExternalIntent = false

    /**
     * The printer is loaded before anything else, so dialog 1 can appear when none is saved and an
     * external launch gets its scan format at once.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_scanner_main)

        // Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setTitle(R.string.scan_title)
        setSupportActionBar(toolbar)

        // select saved printer
        // プリンターの選択（カレントプリンター）
        printer = printerRepository.getSelectedPrinter()
        if (printer == null) {
            // プリンターの選択
            showDialog(1)
        }
        (printer as? IjCsPrinterExtension)?.let { applyScanFormat(it) }

        // Default result for an external caller; only onActivityResult for request code 2 replaces
        // it.
        setResult(RESULT_CANCELED)
        PrinterSettings.getInstance()

        // create VM
        viewModel = ViewModelProvider(this).get(CounterViewModel::class.java)
        viewModel.documentTree.observe(this, DocumentTreeObserver(this))
        viewModel.directoryDialog.observe(this, DirectoryDialogObserver(this))
    }

    /**
     * Dialog 1 either opens the printer search screen or closes this screen. The search screen
     * gets a copy of the incoming intent so external extras travel along. Dialog 2 closes the
     * screen on OK. Any other id returns whatever the superclass builds.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        var dialog = super.onCreateDialog(id)

        if (id == 1) {
            // プリンターの選択
            dialog = AlertDialogBuilder(this)
                    .setTitle(R.string.title_CannotConnect)
                    .setMessage(R.string.select_printer)
                    .setPositiveButton(R.string.msg_SelectPrinter, DialogInterface.OnClickListener { dlg, _ ->
                        // プリンター選択画面
                        val intent = PrintIntentHelper.copyIntent(intent)
                        intent.setClass(this@ScannerMainActivity,
                                SearchPrinterActivity::class.java)
                        startActivity(intent)
                        dlg.cancel()
                    }).setNegativeButton(R.string.msg_Cancel, DialogInterface.OnClickListener { _, _ ->
                        // 本アプリ終了
                        finish()
                    }).create()
        } else if (id == 2) {
            dialog = AlertDialogBuilder(this)
                    .setTitle(R.string.title_CannotScan)
                    .setMessage(R.string.msg_NoMatchPrinter)
                    .setPositiveButton(R.string.msg_OK, DialogInterface.OnClickListener { _, _ ->
                        finish()
                    }).create()
        }

        return dialog
    }

    override fun onPermissionsGranted(requestCode: Int, missingPermissions: Array<String>?) {
        // Code 5500 restarts startScanFlow only when no permission is missing; otherwise the
        // denial dialog is shown and no scan starts.
        if (requestCode == 5500) {
            if (missingPermissions == null) {
                startScanFlow()
            } else {
                showPermissionDeniedDialog(true, false)
            }
        }
    }

    /**
     * Works only for external launches. An image-capture action, or any MIME type starting with
     * "image", selects format 0; a PDF MIME type selects format 1. The changed extension is then
     * saved back to the repository. fromExternalIntent records whether a format was set: a
     * text/plain share, for example, leaves the format untouched and the flag false.
     */
    fun applyScanFormat(extension: IjCsPrinterExtension) {
        if (!isExternalLaunch) {
            fromExternalIntent = false
            return
        }

        var isSetFormat = false
        intent?.let {
            val action = it.getAction()
            // The action is checked first, so a capture request picks format 0 even when the
            // intent also carries a type.
            if (action != null && action == MediaStore.ACTION_IMAGE_CAPTURE) {
                isSetFormat = true
                extension.setScanFormat(0)
            } else {
                val type = it.getType()
                if (type != null) {
                    if (type.startsWith("image")) {
                        isSetFormat = true
                        extension.setScanFormat(0)
                    } else if (type == "application/pdf" || type == "application/x-pdf") {
                        isSetFormat = true
                        extension.setScanFormat(1)
                    }
                }
            }
        }

        if (isSetFormat) {
            printerRepository.savePrinter(extension)
            fromExternalIntent = true
        } else {
            fromExternalIntent = false
        }
    }

    /**
     * Request 2 is the scanning screen: its result is passed on unchanged for the external caller,
     * and RESULT_OK sets scanCompleted so onResume closes this screen. Requests 4 and 5 come from
     * the folder picker. For request 6, a guide result of OK submits the "InfraGuideOK" status
     * with value 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2) {
            setResult(resultCode, data) // for external intent
            if (resultCode == RESULT_OK) {
                scanCompleted = true
            }
        } else if (requestCode == 4 || requestCode == 5) {
            handleDirectoryResult(requestCode, resultCode, data)
        } else if (requestCode == 6) {
            // ガイド完了後にフラグを更新
            if (resultCode == RESULT_OK) {
                val settings = PrinterSettings.getInstance()
                ComposeUtil.submitWithStatus(
                    printer, settings,
                    "InfraGuideOK",
                    1
                )
            }
        }
    }

    /**
     * A successful pick stores the tree URI string and takes persistable read/write permission so
     * the folder stays usable across restarts. A cancelled pick closes this screen only for
     * request 4; for request 5 nothing changes.
     */
    private fun handleDirectoryResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            val uri = data?.data!!
            val scanDirectoryPrefs = ScanDirectoryPrefs(this, "directory_for_scan")
            scanDirectoryPrefs.save(uri.toString(), "directory_for_scan.uri")
            // save permission to URI
            contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        } else if (requestCode == 4) {
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // 外部呼び出し時はメニューなし
        if (isExternalLaunch) {
            return false
        }
        // External launches get no menu at all; up to P the scanner_main menu is inflated, and
        // later versions inflate scanner_main_directory instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            menuInflater.inflate(R.menu.scanner_main, menu)
        } else {
            menuInflater.inflate(R.menu.scanner_main_directory, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The folder dialog opened from the menu is created with false, while the one that
        // onResume forces when no folder is saved uses true; both share the tag
        // select_directory_dialog.
        if (item.itemId == R.id.directory_for_scan) {
            // dialog directory for scan
            ExitConfirmDialogFragment.newInstance(false)
                    .show(supportFragmentManager, "select_directory_dialog")
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window.setFormat(PixelFormat.RGBA_8888)
    }

    // スタートボタン
    fun onClickStart(v: View) {
        // Wi-Fi接続判定
        if (printer is PrinterDevice && !NetworkUtils.isWifiEnabled2(this)) {
            // A PrinterDevice needs Wi-Fi, so with Wi-Fi off the settings dialog is shown and
            // scanning is not started; other printer types skip this check.
            DialogUtils.createSettingsDialog(this, null).show()
            return
        }

        startScanFlow()
    }

    /**
     * Printers with connection type 2 go through the location permission check and a connect
     * dialog first; every other printer, including null, goes straight to openScanningScreen.
     */
    fun startScanFlow() {
        val ipsPrinter = printer as? PrinterDevice
        if (ipsPrinter != null && ipsPrinter.connectionType == 2) {
            // When this returns true the flow stops here; onPermissionsGranted with code 5500
            // calls startScanFlow again once nothing is missing.
            if (ensureLocationPermission()) {
                return
            }
            startConnectDialog(ipsPrinter, LoadingStateBinding(this), true)
            return
        }

        openScanningScreen(printer)
    }

    /**
     * Shows a busy message and stops while SingleUseGate reports busy. It does nothing for a
     * selectedPrinter that is not a PrinterDevice, including null. External launches start the
     * scanning screen for result code 2 so the scan result can return to the caller; internal
     * launches start it without a result.
     */
    fun openScanningScreen(selectedPrinter: Printer?) {

        if (SingleUseGate.isBusy()) {
            AlertDialogBuilder(this)
                    .setMessage(R.string.busyDialog_Message)
                    .setPositiveButton(R.string.msg_OK, null)
                    .show()
            return
        }

        // スキャン画面
        val intent = PrintIntentHelper.copyIntent(intent)

        if (selectedPrinter !is PrinterDevice) {
            return
        }

        intent.setClass(this, IJScanningActivity::class.java)
        if (isExternalLaunch) {
            startActivityForResult(intent, 2)
        } else {
            startActivity(intent)
        }
    }

    /**
     * 前画面に復帰した時の処理
     */
    public override fun onResume() {
        super.onResume()

        // 実績ログ：画面表示
        AnalyticsLogger.logScreenView("Scan")

        // Set only after request 2 returns RESULT_OK, so coming back from a finished scan closes
        // this screen.
        if (scanCompleted) {
            // スキャンから戻ってきた場合

            // スキャン画面を終了
            finish()
        }

        // Scoped Storageであるか
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Same preference file and key that handleDirectoryResult writes.
            var dirForScanStr = getSharedPreferences(
                    "directory_for_scan",
                    MODE_PRIVATE).getString("directory_for_scan.uri",
                    null)

            if (dirForScanStr == null) {
                // 保存先設定ダイアログ呼び出し(Finishボタン無し)
                val dialog = ExitConfirmDialogFragment.newInstance(true)
                dialog.show(supportFragmentManager, "select_directory_dialog")
            } else {

                // Check if saved place still exist
                val dirForScan = Uri.parse(dirForScanStr)
                val tree = DocumentFile.fromTreeUri(MyApplication.getAppContext(), dirForScan)
                // Creating and then deleting a temporary file tests that the saved tree is still
                // there; a null file is treated as a deleted folder and brings up the
                // directory_deleted_dialog.
                val docFile = tree!!.createFile("text/plain", "scan___temporary___file")
                if (docFile == null) {
                    // Display dialog saying that saved folder does not exist

                    // Create instance
                    val dialog = ConfirmDialogFragment()
                    dialog.show(supportFragmentManager, "directory_deleted_dialog")
                } else {
                    // Delete the file
                    docFile.delete()
                }

            }
        }

        // The printer is reloaded on every resume, so a choice made on the search screen reached
        // from dialog 1 is picked up. For external launches the scan format is applied to it
        // again.
        printer = printerRepository.getSelectedPrinter()
        if (isExternalLaunch) {
            (printer as? IjCsPrinterExtension)?.let { applyScanFormat(it) }
        }

        // 以前に選択されたプリンター名
        var nickname = getString(R.string.printer)
        // The name comes from nickname for IjCsPrinterExtension and ScannerDevice and from
        // modelName for other printers. When no printer is selected it stays the generic printer
        // string.
        when (val selectedPrinter = printer) {
            is IjCsPrinterExtension -> {
                nickname = selectedPrinter.nickname
                val isBonded = selectedPrinter.isLeBonded
            }

            is ScannerDevice -> {
                nickname = selectedPrinter.nickname
            }

            else -> {
                if (selectedPrinter != null) {
                    nickname = selectedPrinter.modelName
                }
            }
        }

        // スキャン機能ありかチェック
        var bScnUse = false
        // bScnUse stays false when no printer is selected, so a null printer disables start,
        // leaves the settings list empty and hides the action area.
        printer?.let { HomeMenuBuilder.hasScanner(it) }?.let {
            bScnUse = it
        }

        val startButton = findViewById<TextView>(R.id.start)!!
        if (bScnUse) {
            startButton.setEnabled(true)
        } else {
            startButton.setEnabled(false)
        }
        startButton.setOnClickListener(ScannerStartClickListener(this))

        // スキャン機能なし
        val typeText = findViewById<TextView>(R.id.ContentsPrintFragment_text)!!
        // The no-scanner text appears only for a selected printer that lacks scanning; with no
        // printer, hasScanner is never called, the comparison is false and the text stays hidden.
        if (printer?.let { HomeMenuBuilder.hasScanner(it) } == false) {
            typeText.visibility = View.VISIBLE
        } else {
            typeText.visibility = View.GONE
        }

        val adapter = LabelListAdapter(this,true)

        var settings: List<PrinterSetting>? = null
        if (bScnUse) {
            when (val selectedPrinter = printer) {
                is PrinterDevice -> {
                    // Settings group 3 is read from either device type; any other printer type
                    // leaves settings null and the list empty.
                    settings = selectedPrinter.getSettings(this, 3)
                }

                is ScannerDevice -> {
                    settings = selectedPrinter.getSettings(this, 3)
                }
            }

            settings?.forEach {
                adapter.add(it.label, it.value)
            }
        }

        val listView = findViewById<ListView>(R.id.setting_list)!!
        listView.overScrollMode = View.OVER_SCROLL_NEVER
        listView.adapter = adapter
        listView.onItemClickListener = ScannerItemClickListener(this)

        // アクションボタン
        val actionArea = findViewById<LinearLayout>(R.id.actionArea)!!
        // The folder action is set up again on every resume, but only when the printer can scan.
        if (bScnUse) {
            actionArea.visibility = View.VISIBLE
            UiUtils.setupItemLayout(
                actionArea,
                R.drawable.action_customize,
                R.drawable.ic_folder,
                R.string.directory_for_scan,
                ScannerDirectoryClickListener(this))
        } else {
            actionArea.visibility = View.GONE
        }

    }

    companion object {

        /**
         * スキャン設定画面を開く
         */
        @JvmStatic
        fun openScanSettings(activity: ScannerMainActivity) {

            // The copied intent carries the external caller's extras into the settings screen.
            val intent = PrintIntentHelper.copyIntent(activity.intent)
            intent.setClass(activity, IJScanSettingActivity::class.java)

            // For external launches, the params.SCAN extra carries a BooleanParcel whose enabled
            // flag mirrors fromExternalIntent. An existing parcel is reused and updated; otherwise
            // a new one is added.
            if (activity.isExternalLaunch) {
                // 外部呼び出し

                // EXTRA設定(params.SCANに設定を示すBooleanParcelを付ける)
                val parcelableExtra = intent.getParcelableExtra<Parcelable>("params.SCAN")

                // パラメータなしの場合は追加
                val parcel = parcelableExtra as? BooleanParcel ?: BooleanParcel()
                parcel.enabled = activity.fromExternalIntent
                intent.putExtra("params.SCAN", parcel)
            }

            activity.startActivity(intent)
        }
    }

}
