/*
 * Shows the selected printer's scan settings as a list, and lets the user change each one through
 * a single-choice dialog. onCreate reads the scan-params flag from the intent and loads mPrinter,
 * or shows the environment-failure dialog. onResume rebuilds the LabelListAdapter rows from the
 * printer's stored indexes, and scannerType decides how many rows there are. Tapping a row shows a
 * dialog whose id matches the row. onCreateDialog builds that dialog, and each choice writes the
 * index back to mPrinter, saves it through printerRepository and relabels the same row.
 * onPrepareDialog removes each settings dialog, so every showDialog builds it again with the
 * current checked item.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.printer.ui.LabelListAdapter
import app.media.MimeTypes
import app.webarchive.BooleanParcel
import app.analytics.AnalyticsLogger
import app.dialog3.DialogUtils
import app.dialog.AlertDialogBuilder
import resource.ListResources
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager

class IJScanSettingActivity : PrinterConnectActivity() {
    lateinit var mAdapter: LabelListAdapter
    /**
     * Set by the first finish() call. It keeps later calls from calling super.finish() again, and
     * it makes onResume return early.
     */
    var mIsFinishCalled = false
    /**
     * Stays null when the directory check in onCreate fails. onResume then finishes the activity
     * instead of building the list.
     */
    var mPrinter: PrinterDevice? = null
    /**
     * When true, tapping row 0 opens no scan-action dialog.
     */
    var mIsScanParams = false

    /**
     * Back key presses, the error dialogs and onResume can all call finish(). Only the first call
     * reaches the superclass.
     */
    override fun finish() {
        if (!mIsFinishCalled) {
            mIsFinishCalled = true
            super.finish()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Requests a 32-bit RGBA surface for this window.
        this.window.setFormat(PixelFormat.RGBA_8888)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_page)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setTitle(R.string.label_scan_settings)
        setSupportActionBar(toolbar)

        val header = findViewById<TextView>(R.id.list_header)!!
        val footer = findViewById<TextView>(R.id.list_footer)!!
        header.visibility = View.GONE
        footer.visibility = View.GONE
        val intent = intent
        val booleanParcel: Parcelable? = intent.getParcelableExtra("params.SCAN")
        // If the extra is missing or is not a BooleanParcel, a newly built BooleanParcel is used,
        // so no cast exception is thrown.
        mIsScanParams = (booleanParcel as? BooleanParcel ?: BooleanParcel()).enabled
        // On failure mPrinter is never assigned. The dialog is requested, and onResume then sees a
        // null printer and calls finish().
        if (!MimeTypes.ensureDirectories(this)) {
            showDialog(DIALOG_SCAN_FAILED_ENVIRONMENT)
        } else {
            // The session object only decides which branch reloads the printer. The value kept in
            // mPrinter comes from IjPrinterManager, not from the session itself.
            mPrinter = printerRepository.getSelectedPrinter() as PrinterDevice?
            if (mPrinter is IjCsPrinterExtension) {
                mPrinter = IjPrinterManager(this).getSelectedPrinter(false)
            } else {
                mPrinter = IjPrinterManager(this).getSelectedPrinter(false)
            }
        }
    }

    /**
     * The two error ids 100 and 101 are checked first. Ids 0 to 6 each build their own dialog. Any
     * other id, including DIALOG_SCAN_ERROR (7), returns whatever the superclass built.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        val dialog = super.onCreateDialog(id)
        if (id != DIALOG_IP_ERROR) {
            if (id != DIALOG_INTERNAL_ERROR) {
                when (id) {
                    0 -> {
                        AnalyticsLogger.logScreenView("ScanAction")
                        val items = ListResources.getArrayByName(this, "list_sformat")
                        val builder = AlertDialogBuilder(this)
                        // The checked item is the printer's stored scanFormat index. Picking the
                        // third entry sets scanFormat to 2, saves the printer, sets adapter row 0
                        // to list_sformat[2], redraws and closes the dialog. The other setting
                        // dialogs follow the same pattern with their own field and row.
                        val dlg = builder.setSingleChoiceItems(items, mPrinter!!.scanFormat, DialogInterface.OnClickListener { dialog, which ->
                            mPrinter!!.scanFormat = which
                            printerRepository.savePrinter(mPrinter)
                            // Row 0 matches dialog id 0 because onResume adds the rows in the same
                            // order as the dialog ids.
                            mAdapter[0] = ListResources.getArrayByName(this@IJScanSettingActivity, "list_sformat")[mPrinter!!.scanFormat]
                            mAdapter.notifyDataSetChanged()
                            dialog.cancel()
                        }).setNegativeButton(R.string.common_cancel, null).create()
                        dlg.listView!!.overScrollMode = View.OVER_SCROLL_NEVER
                        return dlg
                    }
                    1 -> {
                        AnalyticsLogger.logScreenView("ScanSettingsDocumentType")
                        val items2 = ListResources.getArrayByName(this, "list_stype")
                        val builder2 = AlertDialogBuilder(this)
                        val dlg2 = builder2.setSingleChoiceItems(items2, mPrinter!!.scanType, DialogInterface.OnClickListener { dialog, which ->
                            mPrinter!!.scanType = which
                            printerRepository.savePrinter(mPrinter)
                            mAdapter[1] = ListResources.getArrayByName(this@IJScanSettingActivity, "list_stype")[mPrinter!!.scanType]
                            mAdapter.notifyDataSetChanged()
                            dialog.cancel()
                        }).setNegativeButton(R.string.common_cancel, null).create()
                        dlg2.listView!!.overScrollMode = View.OVER_SCROLL_NEVER
                        return dlg2
                    }
                    2 -> {
                        AnalyticsLogger.logScreenView("ScanSettingsColorMode")
                        val items3 = ListResources.getArrayByName(this, "list_scolor")
                        val builder3 = AlertDialogBuilder(this)
                        val dlg3 = builder3.setSingleChoiceItems(items3, mPrinter!!.scanColor, DialogInterface.OnClickListener { dialog, which ->
                            mPrinter!!.scanColor = which
                            printerRepository.savePrinter(mPrinter)
                            mAdapter[2] = ListResources.getArrayByName(this@IJScanSettingActivity, "list_scolor")[mPrinter!!.scanColor]
                            mAdapter.notifyDataSetChanged()
                            dialog.cancel()
                        }).setNegativeButton(R.string.common_cancel, null).create()
                        dlg3.listView!!.overScrollMode = View.OVER_SCROLL_NEVER
                        return dlg3
                    }
                    3 -> {
                        AnalyticsLogger.logScreenView("ScanSettingsDocumentSizePlaten")
                        val builder4: AlertDialogBuilder
                        val items4: Array<out CharSequence>
                        // These models pick from the paper-size-name list instead of list_ssize. A
                        // stored index at or past that list's length is replaced before it is used
                        // as the checked item, with 10 on letter models and 9 otherwise.
                        if (CLSSUtility.CLSSIsOnlySupportedScanSizeUnderA5ForBookPrinter(mPrinter!!.modelName)) {
                            if (mPrinter!!.scanPaperSizeForBook >= ListResources.getPaperSizeNames(this).size) {
                                mPrinter!!.scanPaperSizeForBook = if (mPrinter!!.isLetterModel) 10 else 9
                            }
                            items4 = ListResources.getPaperSizeNames(this)
                            builder4 = AlertDialogBuilder(this)
                            val dlg4 = builder4.setSingleChoiceItems(items4, mPrinter!!.scanPaperSizeForBook, DialogInterface.OnClickListener { dialog, which ->
                                mPrinter!!.scanPaperSizeForBook = which
                                printerRepository.savePrinter(mPrinter)
                                mAdapter[3] = ListResources.getPaperSizeNames(this@IJScanSettingActivity)[mPrinter!!.scanPaperSizeForBook]
                                mAdapter.notifyDataSetChanged()
                                dialog.cancel()
                            }).setNegativeButton(R.string.common_cancel, null).create()
                            // Records which list the stored index refers to: 1 for the
                            // paper-size-name list here, 0 for list_ssize below. onResume sets the
                            // same values.
                            mPrinter!!.setScanPaperSizeForBookListType(1)
                            dlg4.listView!!.overScrollMode = View.OVER_SCROLL_NEVER
                            return dlg4
                        }
                        // Reached only when the model check above is false, because that branch
                        // returns.
                        items4 = ListResources.toDisplayList(ListResources.getArrayByName(this, "list_ssize"))
                        builder4 = AlertDialogBuilder(this)
                        val dlg41 = builder4.setSingleChoiceItems(items4, mPrinter!!.scanPaperSizeForBook, DialogInterface.OnClickListener { dialog, which ->
                            mPrinter!!.scanPaperSizeForBook = which
                            printerRepository.savePrinter(mPrinter)
                            mAdapter[3] = ListResources.toDisplayList(ListResources.getArrayByName(this@IJScanSettingActivity, "list_ssize"))[mPrinter!!.scanPaperSizeForBook]
                            mAdapter.notifyDataSetChanged()
                            dialog.cancel()
                        }).setNegativeButton(R.string.common_cancel, null).create()
                        mPrinter!!.setScanPaperSizeForBookListType(0)
                        dlg41.listView!!.overScrollMode = View.OVER_SCROLL_NEVER
                        return dlg41
                    }
                    4 -> {
                        AnalyticsLogger.logScreenView("ScanSettingsDocumentSizeADF")
                        val items5 = ListResources.getArrayByName(this, "list_ssizeadf")
                        val builder5 = AlertDialogBuilder(this)
                        val dlg5 = builder5.setSingleChoiceItems(items5, mPrinter!!.scanPaperSizeForAdf, DialogInterface.OnClickListener { dialog, which ->
                            mPrinter!!.scanPaperSizeForAdf = which
                            printerRepository.savePrinter(mPrinter)
                            mAdapter[4] = ListResources.getArrayByName(this@IJScanSettingActivity, "list_ssizeadf")[mPrinter!!.scanPaperSizeForAdf]
                            mAdapter.notifyDataSetChanged()
                            dialog.cancel()
                        }).setNegativeButton(R.string.common_cancel, null).create()
                        dlg5.listView!!.overScrollMode = View.OVER_SCROLL_NEVER
                        return dlg5
                    }
                    5 -> {
                        AnalyticsLogger.logScreenView("ScanSettingsDuplexScanning")
                        val items6 = ListResources.getArrayByName(this, "list_sduplex")
                        val builder6 = AlertDialogBuilder(this)
                        val dlg6 = builder6.setSingleChoiceItems(items6, mPrinter!!.scanDuplex, DialogInterface.OnClickListener { dialog, which ->
                            mPrinter!!.scanDuplex = which
                            printerRepository.savePrinter(mPrinter)
                            mAdapter[5] = ListResources.getArrayByName(this@IJScanSettingActivity, "list_sduplex")[mPrinter!!.scanDuplex]
                            mAdapter.notifyDataSetChanged()
                            dialog.cancel()
                        }).setNegativeButton(R.string.common_cancel, null).create()
                        dlg6.listView!!.overScrollMode = View.OVER_SCROLL_NEVER
                        return dlg6
                    }
                    // Shown from onCreate when the directory check fails. OK closes the activity.
                    6 -> {
                        val builder7 = AlertDialogBuilder(this)
                        return builder7.setTitle(R.string.common_error)
                                .setMessage(R.string.error_failed_choose_environment).setPositiveButton(R.string.common_ok, DialogInterface.OnClickListener { _, _ -> finish() }).create()
                    }
                }
            } else {
                // For DIALOG_INTERNAL_ERROR, pressing OK returns RESULT_OK to the caller and then
                // finishes.
                return AlertDialogBuilder(this).setMessage(R.string.error_same_wifi)
                        .setPositiveButton(R.string.common_ok, DialogInterface.OnClickListener { _, _ ->
                            setResult(Activity.RESULT_OK, null)
                            finish()
                        }).create()
            }
        } else {
            // For DIALOG_IP_ERROR, the result is set and the activity finished on dismiss, so
            // closing the dialog any way ends the screen.
            return DialogUtils.createMessageDialog(this, getString(R.string.error_scan_conn), getString(R.string.alert_can_not_scan))
                    .apply { setOnDismissListener { setResult(Activity.RESULT_OK, null); finish() }
                    }
        }
        return dialog
    }

    /**
     * removeDialog drops the managed instance. The next showDialog then calls onCreateDialog
     * again, and the checked item and the paper-size list reflect the printer's current values.
     */
    override fun onPrepareDialog(id: Int, dialog: Dialog) {
        super.onPrepareDialog(id, dialog)
        when (id) {
            DIALOG_SCAN_SETTINGS_ACTION, DIALOG_SCAN_SETTINGS_DOCUMENT_TYPE, DIALOG_SCAN_SETTINGS_COLOR_MODE, DIALOG_SCAN_SETTINGS_DOCUMENT_SIZE, DIALOG_SCAN_SETTINGS_DOCUMENT_SIZE_ADF, DIALOG_SCAN_SETTINGS_DUPLEX_SCANNING -> try {
                removeDialog(id)
            } catch (e: IllegalArgumentException) {
                e.toString()
            }

        }
    }

    /**
     * The list is rebuilt on every resume, so values changed elsewhere while paused are shown. The
     * screen closes when there is no printer or when isPrinterChanged() reports true.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsLogger.logScreenView("ScanSettings")
        if (mIsFinishCalled) {
            return
        }
        if (mPrinter == null || isPrinterChanged()) {
            finish()
            return
        }
        mAdapter = LabelListAdapter(this, false)
        val notsetValue = getString(R.string.label_notset)
        BitmapFactory.decodeResource(resources, R.drawable.list_icon)
        val scannerType = mPrinter!!.scannerType
        // Type 0 lists four rows, all showing the not-set label. Types 1 to 3 show the stored
        // values instead. Any other type adds none of these rows.
        if (scannerType == 0) {
            if (!mIsScanParams) {
                mAdapter.add(getString(R.string.label_scan_settings_scan_action), notsetValue)
            } else {
                mAdapter.add(getString(R.string.label_scan_settings_scan_action), notsetValue)
            }
            mAdapter.add(getString(R.string.label_scan_settings_doc_type), notsetValue)
            mAdapter.add(getString(R.string.label_scan_settings_color_mode), notsetValue)
            mAdapter.add(getString(R.string.label_scan_settings_doc_size_platen), notsetValue)
        } else if (scannerType == 1 || scannerType == 2 || scannerType == 3) {
            if (!mIsScanParams) {
                // Each stored index is used directly as an array position, so it must lie inside
                // the named resource array.
                mAdapter.add(getString(R.string.label_scan_settings_scan_action), ListResources.getArrayByName(this, "list_sformat")[mPrinter!!.getScanFormat()])
            } else {
                mAdapter.add(getString(R.string.label_scan_settings_scan_action), ListResources.getArrayByName(this, "list_sformat")[mPrinter!!.getScanFormat()])
            }
            mAdapter.add(getString(R.string.label_scan_settings_doc_type), ListResources.getArrayByName(this, "list_stype")[mPrinter!!.getScanType()])
            mAdapter.add(getString(R.string.label_scan_settings_color_mode), ListResources.getArrayByName(this, "list_scolor")[mPrinter!!.getScanColor()])

            if (CLSSUtility.CLSSIsOnlySupportedScanSizeUnderA5ForBookPrinter(mPrinter!!.modelName)) {
                // Applies the same out-of-range reset as the document-size dialog before the
                // paper-size-name list is indexed.
                if (mPrinter!!.scanPaperSizeForBook >= ListResources.getPaperSizeNames(this).size) {
                    mPrinter!!.scanPaperSizeForBook = if (mPrinter!!.isLetterModel) 10 else 9
                }
                mAdapter.add(getString(R.string.label_scan_settings_doc_size_platen), ListResources.getPaperSizeNames(this)[mPrinter!!.getScanPaperSizeForBook()])
                mPrinter!!.setScanPaperSizeForBookListType(1)
            } else {
                mAdapter.add(getString(R.string.label_scan_settings_doc_size_platen), ListResources.toDisplayList(ListResources.getArrayByName(this, "list_ssize"))[mPrinter!!.getScanPaperSizeForBook()])
                mPrinter!!.setScanPaperSizeForBookListType(0)
            }
        }

        // Rows accumulate by type. Type 1 gives 4 rows, type 2 adds the ADF row for 5, and type 3
        // also adds duplex for 6 (positions 0 to 5).
        if (scannerType == 2 || scannerType == 3) {
            mAdapter.add(getString(R.string.label_scan_settings_doc_size_adf), ListResources.getArrayByName(this, "list_ssizeadf")[mPrinter!!.getScanPaperSizeForAdf()])
        }
        if (scannerType == 3) {
            mAdapter.add(getString(R.string.label_scan_settings_duplex_scanning), ListResources.getArrayByName(this, "list_sduplex")[mPrinter!!.getScanDuplex()])
        }
        val listView = findViewById<ListView>(R.id.listview)!!
        listView.overScrollMode = View.OVER_SCROLL_NEVER
        listView.requestFocus()
        listView.adapter = mAdapter
        // The row id, converted to Int, picks the dialog. On a flatbed scanner (scannerType 0),
        // every row shows DIALOG_SCAN_ERROR, which the superclass's onCreateDialog supplies.
        listView.onItemClickListener = AdapterView.OnItemClickListener { a, v, position, id ->
            if (mPrinter!!.scannerType == FLATBED) {
                when (id.toInt()) {
                    0, 1, 2, 3, 4, 5 -> showDialog(DIALOG_SCAN_ERROR)
                }
            } else {
                when (id.toInt()) {
                    0 -> if (!mIsScanParams) {
                        showDialog(DIALOG_SCAN_SETTINGS_ACTION)
                    }
                    1 -> showDialog(DIALOG_SCAN_SETTINGS_DOCUMENT_TYPE)
                    2 -> showDialog(DIALOG_SCAN_SETTINGS_COLOR_MODE)
                    3 -> showDialog(DIALOG_SCAN_SETTINGS_DOCUMENT_SIZE)
                    4 -> showDialog(DIALOG_SCAN_SETTINGS_DOCUMENT_SIZE_ADF)
                    5 -> showDialog(DIALOG_SCAN_SETTINGS_DUPLEX_SCANNING)
                }
            }
        }
    }

    /**
     * Both the down and up events of the back key call finish() and are consumed. The guard in
     * finish() keeps the second call harmless.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event != null) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                finish()
                return true
            }
        } else {
            return false
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Dialog ids 0 to 5 match the list row order used in onResume and in the click handler.
     * FLATBED is the same value as the scannerType 0 branch.
     */
    companion object {
        private const val FLATBED = 0
        private const val DIALOG_SCAN_SETTINGS_ACTION = 0
        private const val DIALOG_SCAN_SETTINGS_DOCUMENT_TYPE = 1
        private const val DIALOG_SCAN_SETTINGS_COLOR_MODE = 2
        private const val DIALOG_SCAN_SETTINGS_DOCUMENT_SIZE = 3
        private const val DIALOG_SCAN_SETTINGS_DOCUMENT_SIZE_ADF = 4
        private const val DIALOG_SCAN_SETTINGS_DUPLEX_SCANNING = 5
        private const val DIALOG_SCAN_FAILED_ENVIRONMENT = 6
        private const val DIALOG_SCAN_ERROR = 7
        private const val DIALOG_IP_ERROR = 100
        private const val DIALOG_INTERNAL_ERROR = 101
    }
}
