/*
 * Shows the photos or documents handed over in the launching intent as a gallery or grid of
 * thumbnails, beside a list of the selected printer's settings, and starts printing from there.
 * onCreate reads the image list and job options from the intent, applies paper, duplex and border
 * choices from the intent to the selected printer, checks that each image can be opened and
 * registers the view-model observers. onResume and configuration changes rebuild every view
 * through setupViews and restart thumbnail loading for photos. Printing runs through startPrint,
 * then either a settings screen or the printing screen, and onActivityResult turns each request
 * code's result into trimming resets, reloaded settings or the result handed back to the caller.
 * The activity, its nested dialogs and its adapters all share the images list, scrollPosition and
 * trimmingSizeId, and these three are saved across re-creation.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import app.analytics.AnalyticsLogger
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.Process
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.Gallery
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import timeouts.TimeSource
import app.obratia.PrinterDevice as CpnpPrinterDevice
import cvstore.CvSettingsHolder
import app.di2.PrintSettingModule
import app.dialog.AlertDialogBuilder
import app.printer.select2.NonCancelableDialogFragment
import app.dialog3.DialogUtils
import app.ui.handlers.ActionObserver
import app.ui.handlers.ActivityStateObserver
import app.ui.handlers.CopyPrinterObserver
import app.ui.handlers.PrinterItemClickListener
import app.ui.handlers.PrinterItemLongClickListener
import app.ui.handlers.PrinterItemSelectedListener
import app.ui.handlers.PrinterMainCloseClickListener
import app.ui.handlers.PrinterMainEditImageClickListener
import app.ui.handlers.PrinterMainItemClickListener
import app.ui.handlers.PrinterMainItemLongClickListener
import app.ui.handlers.PrinterMainItemSelectListener
import app.ui.handlers.PrinterMainObserver
import app.ui.handlers.PrinterMainObserver2
import app.ui.handlers.PrinterMainScrollListener
import app.ui.handlers.PrinterUrlObserver
import icp.ICPPrintSettingActivity
import icp.ICPPrintingActivity
import printer.IjPrinter
import app.exif.ImageData
import app.exif.PhotoItem
import app.exif.ThumbnailLoadTask
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.ViewerFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.ImageSurfaceView
import jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting.IJPrintSettingActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.printing.IJPrintingActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.AutoSettingValue
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.media.MediaFiles
import app.media.MimeTypes
import app.net.NetworkUtils
import params.ContentKind
import app.webarchive.JobOptions
import app.webarchive.PrintJobInfo
import printer.Printer
import app.print.intent.PrintIntentHelper
import app.printer.notify.SingleUseGate
import app.printer.notify.PrinterSettings
import tracking.EventTracker
import app.printer.ui.BrowserLauncher
import app.printer.ui.LabelListAdapter
import app.printer.ui.UiUtils
import app.viewmodel2.EventViewModel3
import app.viewmodel2.PrinterMainViewModel
import app.viewmodel2.RepositoryViewModelFactory
import app.viewmodel2.ShowRetryErrorCoroutine

/**
 * アプリメイン 選択された「写真」または「文書」を表示し、プリントの行える画面
 */
class PrinterMainActivity : PrinterConnectActivity() {

    /**
     * The printer chosen in the repository, read again on every setupViews call. It may be a
     * PrinterDevice, a CpnpPrinterDevice or null, and most branches below switch on that type.
     */
    @JvmField
    var printer: Printer? = null
    /**
     * Same object as printer when that is a PrinterDevice, otherwise null. The trimming,
     * auto-setting and CV paths read it instead of casting printer.
     */
    @JvmField
    var printerDevice: PrinterDevice? = null
    @JvmField
    var galleryAdapter: GalleryAdapter? = null
    @JvmField
    var gridAdapter: GridAdapter? = null
    /**
     * Index of the thumbnail to select. onCreate sets it to -1, which makes setupViews work out a
     * centred gallery position. Out-of-range values fall back to the first grid item or the last
     * gallery item.
     */
    @JvmField
    var scrollPosition = 0
    @JvmField
    var gallery: Gallery? = null
    @JvmField
    var gridView: GridView? = null
    /**
     * Package of the app that started this screen, taken from the job options. One specific caller
     * package gets an extra print-count log after printing.
     */
    @JvmField
    var callerPackage: String? = null
    @JvmField
    var listView: ListView? = null
    /**
     * Used by bindGridItem to test whether each image URI can still be read.
     */
    @JvmField
    var resolver: ContentResolver? = null
    /**
     * True when the job came from a cloud source. Print counts are then added to the history
     * together with cloudSource.
     */
    @JvmField
    var cloudFlag = false
    @JvmField
    var cloudSource: String? = null
    /**
     * Copied from the job options and forwarded into both the settings intent and the printing
     * intent.
     */
    @JvmField
    var printDate = false

    @JvmField
    var viewModel: PrinterMainViewModel? = null

    /**
     * previewUrl, imageUri, colorMode, copies, collate, jobName and quality are copied from the
     * incoming job in onCreate and passed unchanged to the printing screen.
     */
    @JvmField
    var previewUrl: String? = null
    @JvmField
    var imageUri: Uri? = null
    @JvmField
    var colorMode = 0

    /**
     * Provides the dialog, message and event streams observed at the end of onCreate.
     */
    @JvmField
    var cloudViewModel: EventViewModel3? = null

    /**
     * Per-image flags kept in the same order as images and passed to the thumbnail loader.
     * loadThumbnails reads one entry for each image, so the array must hold at least images.size
     * entries.
     */
    @JvmField
    var needsTransform: BooleanArray? = null
    /** 表示されている画像のリスト  */
    @JvmField
    var images: MutableList<ImageData>? = null
    /** 画像URIとインデックスのマップ  */
    @JvmField
    val imageIndexMap = HashMap<String, Int>()

    /** 黒帯の用紙サイズ  */
    @JvmField
    var trimmingSizeId = 65535

    /** cvtoolから画像が渡されたかどうか  */
    @JvmField
    var isMidaNix = false

    /** プリントモード(写真/文書)  */
    @JvmField
    var contentType = 0

    @JvmField
    var copies = 0
    @JvmField
    var collate = false
    @JvmField
    var jobName: String? = null


    /** サムネイルロードタスク  */
    @JvmField
    var thumbnailLoader: ThumbnailLoadTask? = null

    /** メディアスキャン開始/完了時のレシーバ  */
    @JvmField
    var mediaScanReceiver: BroadcastReceiver? = null

    /**
     * Shared settings instance used to add print history and save the last printer after cloud
     * prints.
     */
    @JvmField
    var printerSettings: PrinterSettings? = null

    /**
     * Media quality from the job options, -1 until onCreate sets it. The values 0 and 1 make the
     * back button always ask for confirmation.
     */
    @JvmField
    var mediaQuality = -1

    @JvmField
    var quality = 0

    /**
     * Set when a print request returns RESULT_OK and never cleared in this class. While it is
     * true, any later result for requests 6, 7 or 9 finishes the activity.
     */
    @JvmField
    var printSucceeded = false

    @JvmField
    val browserLauncher = BrowserLauncher(this)

    override fun onPermissionsGranted(requestCode: Int, deniedPermissions: Array<String?>?) {
        // Only request 5500 is handled. startPrint then reruns all of its checks from the top,
        // starting with Wi-Fi.
        if (requestCode == 5500) {
            // start printing only if all permission is granted. Otherwise, show deny dialog
            if (deniedPermissions == null) {
                startPrint()
            } else {
                showPermissionDeniedDialog(true, false)
            }
        }
    }

    /**
     * 画像の黒帯を解除する
     */
    fun clearTrimming() {
        // Each image's trim is reset before the id returns to 65535, the same value the field
        // starts with and that request 4 uses when no PrinterDevice is selected.
        if (images!!.size != 0) {
            for (data in images!!) {
                data.resetTrimming()
            }
        }
        trimmingSizeId = 65535
    }

    /**
     * 選択されている画像が存在するかを判断する
     * @return true 選択されている画像が存在する
     */
    fun hasSelectedImages(): Boolean {
        // An empty list gives false at once. Otherwise the result is true as soon as one image has
        // its selected flag set.
        return if (images!!.size == 0) {
            false
        } else {
            images!!.any(ImageData::selected)
        }
    }

    /**
     * Runs the pre-print checks in a fixed order and hands off to one next step. An
     * IjCsPrinterExtension needs Wi-Fi. A PrinterDevice on connection type 2 first needs location
     * permission and then the connect dialog. A CV job on an IjCsPrinterExtension waits for the
     * view model's eligibility check. Any other PrinterDevice opens the settings step, and a
     * CpnpPrinterDevice goes straight to printing. Any other printer type, or null, does nothing.
     */
    fun startPrint() {
        if (printer is IjCsPrinterExtension && !NetworkUtils.isWifiEnabled2(this)) {
            WifiAlert.show(null)
            return
        }

        // A local copy lets the smart casts below hold, because the field itself is mutable.
        val printer = printer
        if (printer is PrinterDevice) {
            // When ensureLocationPermission returns true, the flow stops here and resumes later;
            // onPermissionsGranted calls startPrint again for request 5500. Otherwise the connect
            // dialog runs, and printing continues only through PrinterMainConnectCallback.
            if (printerDevice!!.connectionType == 2) {
                if (ensureLocationPermission()) {
                    return // use callback to continue
                }
                startConnectDialog(printer, PrinterMainConnectCallback(this), true)
                return
            }
            // For a CV job the settings step waits for the view model's check, which finishes
            // later rather than in this call.
            if (isMidaNix) {
                val device = printerDevice
                if (device is IjCsPrinterExtension) {
                    viewModel!!.checkCvFeatureEligibilityBeforePrint(device, printerRepository)
                    return
                }
            }
            startPrintSettings()
        } else if (printer is CpnpPrinterDevice) {
            startPrintingActivity()
        }
    }

    /** The printer passed the CV eligibility check: printing goes on. */
    fun onSuccessEvent() {
        startPrintSettings()
    }

    /** The connect dialog reached the printer: printing goes on. */
    fun onPrinterConnected() {
        startPrintSettings()
    }

    /**
     * 操作関連の画面表示更新<br></br>
     */
    fun setupViews() {
        // Called from onResume, from onConfigurationChanged and after an image is deselected. Each
        // call reads the selected printer again, re-applies trimming, recreates the adapters and
        // binds every listener again.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setTitle(R.string.print_demo_text_5)
        setSupportActionBar(toolbar)

        // プリンター情報更新
        printer = printerRepository.getSelectedPrinter()
        if (printer is PrinterDevice) {
            printerDevice = printer as PrinterDevice
        } else { // クリアされたか、CpnpPrinterDeviceが選択された場合
            // Without a PrinterDevice no trimming or rotation applies, so every image loses its
            // selection, its trim rectangle and its rotation.
            printerDevice = null

            // 選択状態その他をクリア
            for (data in images!!) {
                data.selected = false
                data.trimRect = null
                data.rotation = 0
            }
        }
        // Trimming is re-applied only to photo jobs that have a selection. If the printer's
        // trimming update or paper-size update for trimmingSizeId fails, all trimming is cleared,
        // so the images do not keep a trim that this printer did not accept.
        if (contentType == 0) {
            if (hasSelectedImages()) {
                // 黒帯処理
                if (printerDevice !is IjCsPrinterExtension || IjCsPrinterExtension.applyTrimmingSize(this, printerDevice as IjCsPrinterExtension, trimmingSizeId)) {
                    if (printerDevice is IjPrinter) {
                        if (!IjPrinter.updatePaperSize(this, printerDevice as IjPrinter, trimmingSizeId)) {
                            clearTrimming()
                        }
                    }
                } else {
                    clearTrimming()
                }
            }
        }
        if (printerDevice is IjPrinter) {
            val editImage = findViewById<View>(R.id.btnEditImage)!!
            // When imgPrintPaperSize is 61438 the edit button is hidden but keeps its space
            // (INVISIBLE, not GONE). For printers that are not IjPrinter the button is left as it
            // is.
            if (printerDevice!!.imgPrintPaperSize == 61438) {
                editImage.visibility = View.INVISIBLE
            } else {
                editImage.visibility = View.VISIBLE
            }
        }
        if (images!!.size != 0) {
            // Landscape photos use the grid, portrait photos use the gallery, and documents keep
            // the gallery hidden and disabled.
            if (isLandscapeGrid(contentType)) {
                gridView = findViewById(R.id.gridType)
                gridView!!.overScrollMode = View.OVER_SCROLL_NEVER

                gridAdapter = GridAdapter(this)
                gridView!!.adapter = gridAdapter

                // ローダーがアクティブな場合はアダプタを設定
                if (thumbnailLoader != null && thumbnailLoader!!.active) {
                    // A loader that was started earlier still holds the old adapter, so it is
                    // pointed at the new one to keep delivering thumbnails.
                    thumbnailLoader!!.adapter = gridAdapter
                }
                gridView!!.onItemClickListener = PrinterMainItemSelectListener(this)
                gridView!!.onItemLongClickListener = PrinterMainItemLongClickListener(this)
                gridView!!.setOnScrollListener(PrinterMainScrollListener(this))
                gridView!!.requestFocusFromTouch()
                // Out-of-range positions, such as the -1 that onCreate sets, select the first grid
                // item.
                if (scrollPosition < 0 || scrollPosition > images!!.size - 1) {
                    gridView!!.setSelection(0)
                } else {
                    gridView!!.setSelection(scrollPosition)
                }
            } else {
                gallery = findViewById(R.id.galleryType)
                gallery!!.overScrollMode = View.OVER_SCROLL_NEVER
                if (contentType == 0) {
                    galleryAdapter = GalleryAdapter(this)
                    gallery!!.adapter = galleryAdapter

                    // ローダーがアクティブな場合はアダプタを設定
                    if (thumbnailLoader != null && thumbnailLoader!!.active) {
                        thumbnailLoader!!.adapter = galleryAdapter
                    }
                    gallery!!.onItemClickListener = PrinterItemClickListener(this)
                    gallery!!.onItemLongClickListener = PrinterItemLongClickListener(this)
                    gallery!!.onItemSelectedListener = PrinterItemSelectedListener(this)
                    // A negative position means the gallery has not been placed yet, so it is set
                    // to the middle of the items that fit on screen. For example, a width of 1080
                    // px, pic_width 100, pic_spacing 10 and scaledDensity 3 give (1080 - 300) /
                    // 330 = 2.36, which truncates to 2; adding 1 gives 3 items, so scrollPosition
                    // = (3 - 1) / 2 = 1.
                    if (scrollPosition < 0) {
                        var centerIdx = 0
                        val wm = this.getSystemService(WINDOW_SERVICE) as WindowManager?
                        if (wm != null) {
                            val itemWidth = resources.getInteger(R.integer.pic_width)
                            val spaceWidth = resources.getInteger(R.integer.pic_spacing)
                            val outMetrics = DisplayMetrics()
                            val display = wm.defaultDisplay
                            display.getMetrics(outMetrics)
                            val widthPixels = display.width.toFloat()
                            val density = outMetrics.scaledDensity
                            centerIdx = ((widthPixels - itemWidth * density) / ((itemWidth + spaceWidth) * density)).toInt() + 1
                        }
                        scrollPosition = (centerIdx - 1) / 2
                    }
                    // A position beyond the list selects the last image instead. For example, a
                    // computed 1 with only one image selects index 0.
                    if (scrollPosition < 0 || scrollPosition > images!!.size - 1) {
                        gallery!!.setSelection(images!!.size - 1, true)
                    } else {
                        gallery!!.setSelection(scrollPosition, true)
                    }
                } else {
                    gallery!!.visibility = View.GONE
                    gallery!!.isEnabled = false
                }
            }
        }
        // The control container, like the left margin below, is shown only for photo content.
        val controcontainer = findViewById<View>(R.id.control_container)!!
        if (contentType == 0) {
            controcontainer.visibility = View.VISIBLE
        } else {
            controcontainer.visibility = View.GONE
        }
        listView = findViewById(R.id.main_list_print_setting)
        listView!!.overScrollMode = View.OVER_SCROLL_NEVER
        listView!!.requestFocus()
        // Holds label/value pairs from the printer's settings. It stays empty when no printer is
        // selected.
        val labels = LabelListAdapter(this, true)
        if (printer != null) {
            // A job of exactly one copy counts as single-page. A PrinterDevice then uses the
            // fixed-page settings set (2, true, printDate) for photos and documents alike;
            // otherwise the set is 1 for photos and 2 for documents. A CpnpPrinterDevice always
            // picks its set by content type.
            var flgSinglePage = true // 1ページ固定か否かのフラグ
            val intent = intent
            // Print params come from the current intent. A new PrintJobInfo is used when they are
            // missing or of another type.
            val printParams = intent.getParcelableExtra<Parcelable?>("params.PRINT")
            val job = if (printParams is PrintJobInfo) printParams else PrintJobInfo()
            if (job.copies != 1) {
                flgSinglePage = false
            }
            val printDate = printDate
            val settings = if (printer is CpnpPrinterDevice) {
                if (contentType == 0) {
                    (printer as CpnpPrinterDevice).getSettings(this, 1)
                } else {
                    (printer as CpnpPrinterDevice).getSettings(this, 2)
                }
            } else if (printer is PrinterDevice) {
                if (flgSinglePage) {
                    (printer as PrinterDevice).getSettings(this, 2, true, printDate)
                } else {
                    if (contentType == 0) {
                        (printer as PrinterDevice).getSettings(this, 1)
                    } else {
                        (printer as PrinterDevice).getSettings(this, 2)
                    }
                }
            } else {
                null
            }
            // The paper-size row is handled apart from the others. When the intent's paper size is
            // supported, its value is replaced by the display name at index docSameSize in the
            // loaded printer info, which onCreate sets to 1 in that case. This branch casts
            // printer to IjCsPrinterExtension. When the paper size is unsupported, the row is left
            // out entirely.
            val supportedPaperSize = isPaperSizeSupported(intent)
            for (printSetting in settings!!) {
                val labelString = printSetting.label
                if (getString(R.string.setting_0301) == labelString) { // 用紙サイズ
                    if (supportedPaperSize) {
                        val settingsInfo = PrinterConnectActivity.loadPrinterInfo(this)
                        val label = settingsInfo.displayNames[(printer as IjCsPrinterExtension).docSameSize]
                        labels.add(labelString, label)
                    }
                    continue
                }
                labels.add(labelString, printSetting.value)
            }
        }
        listView!!.adapter = labels
        listView!!.onItemClickListener = PrinterMainItemClickListener(this)
        run {
            val imageNum = findViewById<TextView>(R.id.imageNumText)!!
            // The count label uses the photo string or the document string, filled in with the
            // current list size after any deselection.
            imageNum.text = if (contentType == 0) {
                getString(R.string.image_num, images!!.size)
            } else {
                getString(R.string.document_num, images!!.size)
            }
        }
        findViewById<View>(R.id.btnEditImage)!!.setOnClickListener(PrinterMainEditImageClickListener(this))
        run {
            val marginLeft = findViewById<View>(R.id.control_margin_left)!!
            if (contentType == 0) {
                marginLeft.visibility = View.VISIBLE
            } else {
                marginLeft.visibility = View.GONE
            }
        }
        // Both buttons depend on a printer: without one the close container is gone and the print
        // image button is disabled.
        val txtbutton = findViewById<LinearLayout>(R.id.button_container)!!
        UiUtils.setupItemLayout(txtbutton, R.drawable.setting_02, R.drawable.pfm_btn_07_set, R.string.close, PrinterMainCloseClickListener(this))
        txtbutton.visibility = if (printer != null) {
            View.VISIBLE
        } else {
            View.GONE
        }

        val button = findViewById<LinearLayout>(R.id.btnWithText)!!
        val imageButton = findViewById<LinearLayout>(R.id.btnStartPrint)!!
            .findViewById<View>(R.id.imageBtn)!!
        button.visibility = View.VISIBLE
        imageButton.isEnabled = printer != null
    }

    // 設定された画像リストを呼び出し元へ返す
    fun returnImageData() {
        // Hands the current image list, with its selection, trim and rotation changes, to the
        // caller. Only setResult is called here, so the caller receives the list when this
        // activity later finishes.
        val intent = Intent()
        intent.putParcelableArrayListExtra("params.RESULT_PARAMS_IMAGE_DATA", ArrayList(images!!))
        setResult(RESULT_OK, intent)
    }

    /**
     * 横イメージか否かの判断
     * @param type コンテントタイプ
     * @return true (横イメージ)
     */
    fun isLandscapeGrid(type: Int): Boolean {
        // The grid layout needs both landscape orientation and photo content (type 0). Documents
        // use the portrait layout in any orientation.
        return (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && type == 0)
    }

    /**
     * 用紙サイズと両面印刷の不適合に関する警告
     * @param duplex 印刷する両面設定
     */
    fun showDuplexWarning(duplex: Int) {
        // Builds a toast that names the rejected duplex choice and the choice with value 1, which
        // onCreate switches to after this warning. The duplex value is looked up in duplex_values
        // to find its label index; if it is not found, the raw value is used as the index. For
        // values [1, 2, 3] and duplex 2, index is 1 and offIndex is 0, so the message uses dup[1]
        // and dup[0].
        val resources = resources
        val dup = resources.getStringArray(R.array.duplex_entries)
        val duplexValues = resources.getIntArray(R.array.duplex_values)
        var index = duplex
        for (i in duplexValues.indices) {
            if (duplexValues[i] == duplex) {
                index = i
                break
            }
        }
        var offIndex = 1
        for (i in duplexValues.indices) {
            if (duplexValues[i] == 1) {
                offIndex = i
                break
            }
        }
        val msg = String.format(getString(R.string.x0304_a), dup[index], dup[offIndex])
        val sb = StringBuilder()
        sb.append(msg).append("\n")
        UiUtils.showToast(applicationContext, sb.toString())
    }

    fun showNoImagesDialog() {
        // Any dialog already shown under the shared tag is dismissed first, so only one dialog
        // with that tag is shown at a time. dismissAllowingStateLoss still works after the state
        // has been saved.
        val fragment = supportFragmentManager.findFragmentByTag("dialog")
        if (fragment is DialogFragment) fragment.dismissAllowingStateLoss()
        NoImagesDialogFragment().show(supportFragmentManager, "dialog")
    }

    /**
     * プリンタ設定画面を起動する
     */
    fun startPrintSettings() {
        // 設定スキップ
        val copiesAutoSetting = if (contentType == 0) printerDevice!!.imgPrintAutoSetting else printerDevice!!.docPrintAutoSetting
        // The auto-setting comes from the photo or document side of printerDevice, which must be
        // set before this call. The value 1 skips the settings screen and goes straight to
        // printing.
        if (copiesAutoSetting == 1) {
            startPrintingActivity()
        } else {
            // The settings screen gets a copy of this activity's intent with the current image
            // list and an automatic paper-size value: 2 for photos, 3 for documents.
            val intentSetting = PrintIntentHelper.copyIntent(intent)
            intentSetting.setClass(this, IJPrintSettingActivity::class.java)

            // 用紙サイズ自動判断
            val paperSize = AutoSettingValue(if (contentType == 0) 2 else 3)
            val intentPrint = PrintIntentHelper.getPrintParams(intentSetting)
            intentPrint.items = images
            intentPrint.mediaType = paperSize
            PrintIntentHelper.setPrintParams(intentSetting, intentPrint)

            // スキップモードの設定
            if (printerDevice != null) {
                if (contentType == 0) {
                    // The skip mode is changed to 2 on the device before it is handed back to
                    // printerRepository, so the next startPrintSettings call does not skip again.
                    printerDevice!!.imgPrintAutoSetting = 2
                } else {
                    printerDevice!!.docPrintAutoSetting = 2
                }
                printerRepository.removeDevice(printerDevice)
            }

            // 設定完了後に印刷に入る
            val intentSettingMisc = PrintIntentHelper.getMiscParams(intentSetting)
            // printAfterSetting makes the settings screen go on into printing. Its result comes
            // back as request 6, which onActivityResult treats as a print result.
            intentSettingMisc.printAfterSetting = true
            intentSettingMisc.hasTrimming = hasSelectedImages()
            intentSettingMisc.printDate = printDate
            PrintIntentHelper.setMiscParams(intentSetting, intentSettingMisc)
            startActivityForResult(intentSetting, 6)
        }
    }

    /**
     * 印刷系画面正常起動
     */
    fun startPrintingActivity() {
        // While SingleUseGate reports busy, this only shows EMsg0009 and launches nothing.
        if (SingleUseGate.isBusy()) {
            val da = AlertDialogBuilder(this)
                    .setMessage(R.string.EMsg0009)
                    .setPositiveButton(R.string.ok, null)
            da.show()
            return
        }
        val intentSetting = PrintIntentHelper.copyIntent(intent)
        val printer = printer
        // The printing screen is chosen by printer type. With any other printer, or none, nothing
        // is launched.
        if (printer is PrinterDevice) {
            intentSetting.setClass(this, IJPrintingActivity::class.java)
        } else if (printer is CpnpPrinterDevice) {
            intentSetting.setClass(this, ICPPrintingActivity::class.java)
        } else return

        // The job fields captured in onCreate and the current images are written over the print
        // params of the copied intent, so deselections and trimming reach the printing screen.
        val intentPrint = PrintIntentHelper.getPrintParams(intentSetting)
        intentPrint.items = images
        intentPrint.collate = collate
        intentPrint.copies = copies
        intentPrint.jobName = jobName
        intentPrint.previewUrl = previewUrl
        intentPrint.imageUri = imageUri
        intentPrint.colorMode = colorMode
        intentPrint.quality = quality
        PrintIntentHelper.setPrintParams(intentSetting, intentPrint)

        // misc を改ためて取得
        val intentSettingMisc = PrintIntentHelper.getMiscParams(intentSetting)
        intentSettingMisc.contentType = contentType
        intentSettingMisc.borderless = borderless
        PrintIntentHelper.setMiscParams(intentSetting, intentSettingMisc)
        // The misc params are read again after the first write, so printDate is added on top of
        // the contentType and borderless values just stored.
        val misc1 = PrintIntentHelper.getMiscParams(intentSetting)
        misc1.printDate = printDate
        PrintIntentHelper.setMiscParams(intentSetting, misc1)

        // 転換フラグの設定
        if (printer is IjCsPrinterExtension) {
            // For docPrintMedia 35 or 45 every image is flagged for transform. Other media leave
            // the flags as they are.
            val printMedia = printer.docPrintMedia
            val isTransform = (printMedia == 35 || printMedia == 45)
            if (isTransform) {
                for (i in 0 until images!!.size) {
                    images!![i].needsTransform = true
                }
            }
        }
        // Request 7 sends the outcome to the print-result branch of onActivityResult.
        startActivityForResult(intentSetting, 7)
    }


    /**
     * サムネイル読み込み<br></br>
     */
    fun loadThumbnails() {
        // Any running loader is cancelled and dropped first, so only one loader feeds the
        // adapters.
        if (thumbnailLoader != null) {
            thumbnailLoader!!.cancelLoading()
            thumbnailLoader = null
        }
        thumbnailLoader = ThumbnailLoadTask()
        val options = ArrayList<PhotoItem>()
        // Builds one PhotoItem per image, pairing its URI, its last-modified time and the
        // transform flag at the same index.
        for (i in 0 until images!!.size) {
            val uri = images!![i].uri
            options.add(PhotoItem(uri, MediaFiles.getLastModified(contentResolver, uri), needsTransform!![i]))
        }

        // Chooses the adapter by orientation alone. On the onResume path contentType is 0, so this
        // matches the grid or gallery that setupViews made. The loader starts before the adapter
        // is attached again, and the selection is clamped to the first grid item or the last
        // gallery item.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            thumbnailLoader!!.start(contentResolver, gridAdapter, options)
            if (gridView != null) {
                gridView!!.adapter = gridAdapter
                val adapterItemCount = gridAdapter!!.count
                if (adapterItemCount > 0) {
                    if (scrollPosition < 0 || scrollPosition >= adapterItemCount) {
                        gridView!!.setSelection(0)
                    } else {
                        gridView!!.setSelection(scrollPosition)
                    }
                }
            }
        } else {
            thumbnailLoader!!.start(contentResolver, galleryAdapter, options)
            if (gallery != null) {
                gallery!!.adapter = galleryAdapter
                val adapterItemCount = galleryAdapter!!.count
                if (adapterItemCount > 0) {
                    if (scrollPosition < 0 || scrollPosition >= adapterItemCount) {
                        gallery!!.setSelection(adapterItemCount - 1, true)
                    } else {
                        gallery!!.setSelection(scrollPosition, true)
                    }
                }
            }
        }
    }

    /**
     * Handles each result in two passes. The first pass updates local state: request 4 may replace
     * the image list and reset trimmingSizeId, request 5 may clear trimming and always reloads
     * paper settings, and requests 2 and 6 may clear trimming. The second pass builds the caller's
     * result for requests 6, 7 and 9 and logs request 11. Last, any cancelled result flagged
     * NotCommunication shows a connection error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            4 -> {
                if (data != null) {
                    if (data.hasExtra("params.RESULT_PARAMS_IMAGE_DATA")) {
                        // The returned list replaces images, but imageIndexMap still refers to the
                        // order from the launching intent.
                        images = data.getParcelableArrayListExtra<ImageData>("params.RESULT_PARAMS_IMAGE_DATA")

                        // 黒帯色変更
                        trimmingSizeId = if (printerDevice != null) {
                            printerDevice!!.imgPrintPaperSize
                        } else {
                            65535
                        }
                    }
                }
            }
            5 -> {
                if (data != null && data.getBooleanExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", false)) {
                    clearTrimming()
                }
                val viewModel = viewModel!!
                // The settings screen opened by startSettings may have changed the paper settings,
                // so they are reloaded and posted to settingsLiveData.
                viewModel.settingsLiveData.postValue(viewModel.paperSettingService.loadSettings())
            }
            2, 6 -> {
                if (data != null && data.getBooleanExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", false)) {
                    clearTrimming()
                }
            }
            else -> {}
        }
        when (requestCode) {
            6, 7, 9 -> {
                if (resultCode == RESULT_OK) printSucceeded = true
                // These defaults tell the caller there is no page list and -1 total pages. They
                // are replaced only when a usable page list comes back.
                val intent = Intent()
                intent.putIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES", null)
                intent.putExtra("parms.PRINT_SUCCESS_TOTAL_PAGES", -1)
                // With no data, the result code is passed through with the defaults.
                if (data == null) { // 印刷キャンセル時
                    setResult(resultCode, intent)
                } else {
                    if (printer is PrinterDevice) {
                        val notFlg = data.getBooleanExtra("notification.flg", false)
                        intent.putExtra("notification.flg", notFlg)
                        val originalIndexes = data.getIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES")
                        // A missing or empty page list, or one longer than images, sets the result
                        // with the defaults only.
                        if (originalIndexes == null || originalIndexes.size == 0 || images!!.size < originalIndexes.size) {
                            setResult(resultCode, intent)
                        } else {
                            // Page indexes from the printing screen refer to the current images
                            // list. Each is translated through its image's URI to an index in the
                            // caller's original list. For example, with an original list [A, B, C]
                            // and B deselected, images is [A, C]; a returned page 1 is C, which
                            // imageIndexMap maps to 2. URIs missing from the map are skipped.
                            val successPages = ArrayList<Int>()
                            for (index in originalIndexes) {
                                val uriString = images!![index].uri.toString()
                                val translatedIndex = imageIndexMap[uriString] ?: continue
                                successPages.add(translatedIndex)
                            }
                            // If no index could be translated, this branch sets no result.
                            if (successPages.size > 0) {
                                intent.putIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES", successPages)
                                intent.putExtra("parms.PRINT_SUCCESS_TOTAL_PAGES", data.getIntExtra("parms.PRINT_SUCCESS_TOTAL_PAGES", -1))
                                intent.putExtra("printing.result", printSucceeded)
                                setResult(resultCode, intent)
                            }
                        }
                    } else if (printer is CpnpPrinterDevice) {
                        // For a CpnpPrinterDevice a result is set only on success.
                        if (resultCode == RESULT_OK) {
                            intent.putExtra("printing.result", printSucceeded)
                            setResult(resultCode, intent)
                        }
                    }
                }

                // Only this one caller package gets its successful print count logged.
                if (callerPackage != null
                        && callerPackage == "jp.co.fenrovex.ic.photolayout"
                        && data != null) {
                    val printNum = data.getIntExtra("parms.PRINT_SUCCESS_NUM", 0)
                    if (printNum > 0) {
                        EventTracker.log(printer, printerSettings, "SPLPrint", printNum)
                    }
                }

                // CloudPhoto print
                if (cloudFlag && data != null) {
                    // Cloud jobs add the printed count to the history, labelled by content type,
                    // and save the printer as the last one used.
                    val intentPrintNum = data.getIntExtra("parms.PRINT_SUCCESS_NUM", 0)
                    if (intentPrintNum > 0) {
                        if (contentType == 0) {
                            printerSettings!!.addHistory(intentPrintNum, "PrintCloudPhoto", cloudSource)
                            printerSettings!!.saveLastPrinter(PrinterSettings.getModelDisplayName(printer))
                        } else {
                            printerSettings!!.addHistory(intentPrintNum, "PrintCloudDocument", cloudSource)
                            printerSettings!!.saveLastPrinter(PrinterSettings.getModelDisplayName(printer))
                        }
                    }
                }


                //印刷成功の場合
                if (printSucceeded) {
                    // After a successful print the screen closes, and the cancellation check below
                    // is skipped.
                    finish()
                    return
                }
            }
            11 -> {
                if (resultCode == RESULT_OK) {
                    val settings = PrinterSettings.getInstance()
                    EventTracker.log(printer, settings, "InfraGuideOK", 1)
                }
            }
        }

        // Runs for every request code: a cancelled result flagged parms.NotCommunication shows the
        // service-busy connection error.
        if (resultCode == RESULT_CANCELED && data != null) {
            if (data.getBooleanExtra("parms.NotCommunication", false)) {
                createConnectionErrorDialog(printer, getString(R.string.service_name), getString(R.string.service_busy)).show()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val window = this.window
        // Sets the window to a 32-bit RGBA pixel format once it is attached.
        window.setFormat(PixelFormat.RGBA_8888)
    }

    override fun onBackPressed() {
        // When mediaQuality is 0 or 1, the back button always asks yes or no before finishing.
        // Otherwise a selection with confirmDiscard set asks CMsg0006, and a photo-picker launch
        // asks the default question. Only when neither applies does a photo job return its image
        // list before the normal back handling. Each dialog's unsupported() override finishes the
        // activity.
        if (mediaQuality != 0 && mediaQuality != 1) {
            if (confirmDiscard && hasSelectedImages()) {
                val alertDialog = DialogUtils.createYesNoDialog(this, getString(R.string.CMsg0006), object : TimeSource(3) {
                    override fun unsupported() {
                        finish()
                    }
                })
                alertDialog.show()
                return
            }
            if (intent.hasExtra("intent_images_from_photo_picker")) {
                DialogUtils.showDefaultYesNo(this, object : TimeSource(3) {
                    override fun unsupported() {
                        finish()
                    }
                })
                return
            }
            if (contentType == 0) {
                returnImageData()
            }
            super.onBackPressed()
            return
        }
        DialogUtils.showDefaultYesNo(this, object : TimeSource(3) {
            override fun unsupported() {
                finish()
            }
        })
    }

    /**
     * For cloud jobs each press of start adds one history entry, PrintTimesCloudPhoto or
     * PrintTimesCloudDocument, before startPrint runs its checks. The count is therefore taken
     * even if a later check stops printing. Other content types add nothing.
     */
    fun onClickStart(v: View?) {
        if (cloudFlag) {
            if (contentType == 0) {
                val printerSettings = PrinterSettings.getInstance()
                printerSettings.addHistory(1, "PrintTimesCloudPhoto", cloudSource)
                printerSettings.saveLastPrinter(PrinterSettings.getModelDisplayName(printer))
            }
        }
        if (cloudFlag) {
            if (contentType == 1) {
                val printerSettings = PrinterSettings.getInstance()
                printerSettings.addHistory(1, "PrintTimesCloudDocument", cloudSource)
                printerSettings.saveLastPrinter(PrinterSettings.getModelDisplayName(printer))
            }
        }
        startPrint()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Inflates the layout that fits the new orientation and rebuilds every view, since
        // setupViews looks each view up again.
        val id = if (isLandscapeGrid(contentType)) {
            R.layout.activity_print_change_horizontal
        } else {
            R.layout.activity_print
        }
        setContentView(id)
        setupViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // set mvvm
        val dataSource = PrintSettingModule.create(this)
        // The print-setting view model gets a repository built by PrintSettingModule through
        // RepositoryViewModelFactory. ViewModelProvider returns the existing instance when the
        // activity is re-created.
        val repo = dataSource.buildUseCase()
        val factory = RepositoryViewModelFactory().also {
            it.repository = repo
        }
        viewModel = ViewModelProvider(this, factory).get(PrinterMainViewModel::class.java)

        //cloud
        cloudViewModel = ViewModelProvider(this).get(EventViewModel3::class.java)
        // ----------------------------------------------------
        // update selected printer and image params
        // ----------------------------------------------------
        resolver = contentResolver
        val intent = getIntent()
        // イメージリスト
        images = null
        // needsTransform is reset here and allocated below, once the image list is known.
        needsTransform = null
        val paramP = intent.getParcelableExtra<Parcelable?>("params.PRINT")
        val job = if (paramP is PrintJobInfo) paramP else PrintJobInfo()
        val mi = intent.getParcelableExtra<Parcelable?>("params.MISC")
        val opt = if (mi is JobOptions) mi else JobOptions()
        // A job without an item list ends onCreate with IllegalStateException. An empty list is
        // allowed and leads to the no-images dialog.
        images = job.items
            ?: throw IllegalStateException()
        // Maps each image URI to its position in the launching list; onActivityResult uses this to
        // report printed pages in the caller's order. With duplicate URIs the later index wins.
        for (i in images!!.indices) {
            imageIndexMap[images!![i].uri.toString()] = i
        }
        // The content type comes from the options' rangeEnd: 0 for photos and 1 for documents, as
        // the ContentKind mapping below shows.
        contentType = opt.rangeEnd
        var layoutId = R.layout.activity_print
        if (isLandscapeGrid(contentType)) {
            layoutId = R.layout.activity_print_change_horizontal
        }
        setContentView(layoutId)
        borderless = opt.borderless
        isMidaNix = opt.midaNix
        // Printer settings from the intent are applied only on first creation, not when the
        // activity is re-created from saved state.
        if (savedInstanceState == null) {
            // A CV job needs CV settings and an IjCsPrinterExtension, or onCreate throws. The CV
            // paper size selects an entry in setting set 0, and that entry's value becomes the
            // document paper size. docSameSize is set to 0 and docPrintAutoSetting to 1, so
            // startPrintSettings skips the settings screen for document content. The printer is
            // then passed to manager.connect.
            if (isMidaNix || opt.cvSettingsRequested) {
                // 選択中のプリンタにCV印刷設定を適用する
                val manager = printerRepository
                val cvSettings = CvSettingsHolder.current()
                    ?: throw IllegalStateException("CV print settings are required to apply CV print settings to selected printer.")
                val target = manager.getSelectedPrinter()
                if (target !is IjCsPrinterExtension) {
                    throw IllegalStateException("Selected printer is not IjCsPrinterExtension, cannot apply CV print settings.")
                }
                val availableSettings = target.getAvailablePrintSettings(MyApplication.getAppContext(), 0, false)
                availableSettings.selectedIndex = cvSettings.paperSize
                target.docPrintPaperSize = availableSettings.resolveSelectedValue(MyApplication.getAppContext())
                target.docSameSize = 0
                target.docPrintAutoSetting = 1
                manager.connect(target)
            }
            // When the intent's paper size is supported, the selected printer takes the job's
            // paper size with docSameSize 1, border 1 and borderless extension 65535, and
            // otherwise docSameSize is 0. Exceptions here are swallowed and onCreate carries on.
            val selectedPrinter = printerRepository.getSelectedPrinter()
            if (selectedPrinter is IjCsPrinterExtension) {
                try {
                    val op = selectedPrinter
                    if (isPaperSizeSupported(intent)) {
                        op.docSameSize = 1
                        op.docPrintPaperSize = job.paperSize
                        // The duplex warning runs only when the printer lists duplex settings but
                        // getAvailablePrintSettings returns null for set 4 in this content mode;
                        // the duplex is then switched to 1.
                        if (op.availablePrintDuplexSettings != null && op.getAvailablePrintSettings(this, 4, contentType == 0) == null) {
                            showDuplexWarning(op.docPrintDuplex)
                            op.docPrintDuplex = 1
                        }
                        op.docPrintBorder = 1
                        op.setDocBorderlessextension(65535)
                    } else {
                        op.docSameSize = 0
                    }
                    printerRepository.connect(op)
                } catch (e: Exception) {
                    e.toString()
                }
            } else if (selectedPrinter is IjPrinter) {
                // An IjPrinter only gets its document border set to 1 before connect.
                selectedPrinter.docSettings.border = 1
                printerRepository.connect(selectedPrinter)
            }
        }
        collate = job.collate
        copies = job.copies
        imageUri = job.imageUri
        colorMode = job.colorMode
        quality = job.quality
        jobName = job.jobName
        previewUrl = job.previewUrl
        callerPackage = opt.callerPackage
        mediaQuality = opt.mediaQuality
        cloudFlag = opt.fromCloud
        if (cloudFlag) {
            cloudSource = opt.cloudSource
        }
        printDate = opt.printDate
        // An empty job stops here with the no-images dialog. The printer, the view-model target
        // and the observers below are then not set up.
        if (images!!.size == 0) {
            showNoImagesDialog()
            return
        }
        if (needsTransform == null) {
            needsTransform = BooleanArray(images!!.size)
            for (i in 0 until images!!.size) {
                needsTransform!![i] = false
            }
        }
        // Each image URI is opened and closed once to check access. A null URI or any failure to
        // open a stream shows the no-images dialog and stops onCreate, and an OutOfMemoryError
        // also requests garbage collection first. An exception outside those cases ends the loop
        // but lets onCreate continue.
        for (i in 0 until images!!.size) {
            try {
                // UriがnullのImageDataが含まれる場合
                val uri = images!![i].uri
                if (uri == null) {
                    showNoImagesDialog()
                    return
                }
                val stream: InputStream?
                try {
                    stream = contentResolver.openInputStream(uri)
                } catch (e: FileNotFoundException) {
                    // UriはnotnullだがFileNotFoundExceptionが発生する場合
                    e.toString()
                    showNoImagesDialog()
                    return
                } catch (e: Exception) {
                    e.toString()
                    showNoImagesDialog()
                    return
                } catch (e: OutOfMemoryError) {
                    e.toString()
                    System.gc()
                    showNoImagesDialog()
                    return
                }
                if (stream != null) {
                    try {
                        stream.close()
                    } catch (e: IOException) {
                        e.toString()
                    }
                }
            } catch (e: Exception) {
                e.toString()
                break
            }
        }
        // -1 makes the first setupViews call centre the gallery.
        scrollPosition = -1
        printer = printerRepository.getSelectedPrinter()
        if (printer is PrinterDevice) {
            printerDevice = printer as PrinterDevice
            // When images are selected, trimming follows the printer's current photo paper size.
            if (hasSelectedImages()) {
                // 黒帯パラメータを認識
                trimmingSizeId = printerDevice!!.imgPrintPaperSize
            }
        } else {
            printerDevice = null
        }
        // Without a printer, dialog 1 offers a printer search; see onCreateDialog.
        if (printer == null) {
            showDialog(1)
        }

        printerSettings = PrinterSettings.getInstance()

        // 選択中のプリンタとコンテンツ種別をビューモデルに設定する
        val contentKind = when (contentType) {
            0 -> ContentKind.PHOTO
            1 -> ContentKind.DOCUMENT
            else -> ContentKind.NONE
        }
        // The view model's paper-setting target gets the printer and a ContentKind: 0 gives PHOTO,
        // 1 gives DOCUMENT and any other value gives NONE.
        val printTarget = viewModel!!.paperSettingService.selection.target
        printTarget.printer = printer
        printTarget.contentKind = contentKind
        // Each observer is bound to this activity's lifecycle. The first one watches a new
        // MutableLiveData that wraps a snapshot of currentSettings, so it receives that snapshot
        // once it becomes active.
        MutableLiveData(viewModel!!.paperSettingService.currentSettings()).observe(this, CopyPrinterObserver(this, 1))
        viewModel!!.stateView.observe(this, PrinterUrlObserver(this, 1))
        cloudViewModel!!.dialogLiveData.observe(this, ActionObserver(this, 1))
        cloudViewModel!!.messageLiveData.observe(this, PrinterMainObserver2(this, 0))
        cloudViewModel!!.eventLiveData.observe(this, ActivityStateObserver(this, 0))
        viewModel!!.eventsView.observe(this, PrinterMainObserver(this))
    }

    override fun onCreateDialog(id: Int): Dialog? {
        var dialog = super.onCreateDialog(id)
        // Dialog 1 asks whether to search for a printer. Yes finishes this screen and starts
        // SearchPrinterActivity with a copy of the intent; no just finishes.
        if (id == 1) {
            dialog = AlertDialogBuilder(this)
                    .setTitle(R.string.notification)
                    .setMessage(R.string.EMsg0036)
                    .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                        override fun onClick(arg0: DialogInterface, arg1: Int) {
                            val activity = this@PrinterMainActivity
                            activity.finish()
                            val intentSearch = PrintIntentHelper.copyIntent(activity.getIntent())
                            intentSearch.setClass(activity, SearchPrinterActivity::class.java)
                            activity.startActivityForResult(intentSearch, 1)
                        }
                    })
                    .setNegativeButton(R.string.no, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            finish()
                        }
                    })
                    .create()
        }
        return dialog
    }

    override fun onDestroy() {
        // Cached copies are deleted only when the activity is finishing, not when it is
        // re-created. The work runs on a background-priority thread, so onDestroy does not wait
        // for it. The URI and the thumbnail URI of each image go to MediaFiles.deleteCachedUris,
        // and failures are ignored.
        if (isFinishing) {
            val rMultiThread: Runnable = object : Runnable {
                override fun run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                    val list = images
                    val urisToDelete = if (list == null) {
                        null
                    } else {
                        val uris = ArrayList<Uri>()
                        for (data in list) {
                            uris.add(data.uri)
                        }
                        uris
                    }
                    for (data in images!!) {
                        urisToDelete!!.add(data.thumbnailUri)
                    }
                    try {
                        MediaFiles.deleteCachedUris(urisToDelete!!, contentResolver)
                    } catch (e: Exception) {
                        e.toString()
                    }
                }
            }
            val thMultiThread = Thread(rMultiThread)
            thMultiThread.start()
        }
        viewModel!!.paperSettingService.release()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls, such as the intent copies in startPrintSettings
        // and startPrintingActivity, see the new intent.
        setIntent(intent)
        val cvOp = intent.getStringExtra("extra_cv_tool_operation")
        // The operation extra is honoured only for CV jobs on an IjCsPrinterExtension. start_print
        // reruns the eligibility check, and show_retry_dialog runs ShowRetryErrorCoroutine in
        // viewModelScope, which is cancelled when the view model is cleared.
        if (isMidaNix) {
            val device = printerDevice
            if (device is IjCsPrinterExtension) {
                if (cvOp != null && cvOp == "start_print") {
                    viewModel!!.checkCvFeatureEligibilityBeforePrint(device, printerRepository)
                    return
                }
                if (cvOp != null && cvOp == "show_retry_dialog") {
                    val retryViewModel = viewModel!!
                    retryViewModel.viewModelScope.launch { ShowRetryErrorCoroutine(retryViewModel).execute() }
                }
            }
        }
    }

    override fun onPause() {
        // Undoes onResume: the loader is cancelled, the media-scan receiver registered there is
        // unregistered, and the visible grid or gallery is hidden and emptied. onResume rebuilds
        // them through setupViews.
        if (thumbnailLoader != null) {
            thumbnailLoader!!.cancelLoading()
            thumbnailLoader = null
        }
        if (mediaScanReceiver != null) {
            unregisterReceiver(mediaScanReceiver)
            mediaScanReceiver = null
        }
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (gridView != null) {
                gridView!!.visibility = View.INVISIBLE
                gridView!!.removeAllViewsInLayout()
            }
        } else {
            if (gallery != null) {
                gallery!!.visibility = View.INVISIBLE
                gallery!!.removeAllViewsInLayout()
            }
        }
        super.onPause()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // These key strings must match the ones in onSaveInstanceState exactly, trailing space
        // included. This runs after onCreate and before onResume, so the restored list replaces
        // the intent's list before setupViews uses it, while imageIndexMap keeps the intent's
        // order.
        scrollPosition = savedInstanceState.getInt("PrinterMainActivity.view_top ")
        images = savedInstanceState.getParcelableArrayList("PrinterMainActivity.KEY_IMAGE_DATA")
        trimmingSizeId = savedInstanceState.getInt("PrinterMainActivity.KEY_TRIMMING_SIZE_ID")
    }

    override fun onResume() {
        super.onResume()
        if (contentType == 0) {
            AnalyticsLogger.logScreenView("PhotoPrint")
        } else {
            AnalyticsLogger.logScreenView("DocumentPrint")
        }
        MimeTypes.ensureDirectories(this)
        setupViews()
        // An empty list, for example after the last image was removed, shows the no-images dialog
        // and skips thumbnail loading.
        if (images!!.size == 0) {
            showNoImagesDialog()
            return
        }
        // Only photos get thumbnails, plus a receiver that reloads them when a media scan finishes
        // or media is unmounted. The file data scheme is needed because those broadcasts carry a
        // file URI.
        if (contentType == 0) {

            //  サムネイル読み込み
            loadThumbnails()

            // メディアスキャン開始/完了時のレシーバを登録
            mediaScanReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val action = intent.action
                    if (action == Intent.ACTION_MEDIA_SCANNER_FINISHED || action == Intent.ACTION_MEDIA_UNMOUNTED) {
                        // サムネイル再読み込み
                        loadThumbnails()
                    }
                }


            }

            // メディアスキャンレシーバ登録
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED)
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
            intentFilter.addDataScheme("file")
            // From API 33 the receiver is registered as not exported; system broadcasts such as
            // these still reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mediaScanReceiver, intentFilter, RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(mediaScanReceiver, intentFilter)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("PrinterMainActivity.view_top ", scrollPosition)
        // images must be non-null here; it is copied into an ArrayList for the bundle.
        outState.putParcelableArrayList("PrinterMainActivity.KEY_IMAGE_DATA", ArrayList(images!!))
        outState.putInt("PrinterMainActivity.KEY_TRIMMING_SIZE_ID", trimmingSizeId)
    }

    /**
     * 未選択を表すダイアログを表示する<br></br>
     */
    class NoImagesDialogFragment : NonCancelableDialogFragment() {
        @NonNull
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // OK returns the current image list to the caller and finishes, but only when the host
            // is a PrinterMainActivity.
            return AlertDialogBuilder(activity).apply {
                setMessage(R.string.UMsg0006)
                setPositiveButton(R.string.ok, DialogInterface.OnClickListener { _, _ ->
                    val activity = activity
                    if (activity is PrinterMainActivity) {
                        activity.returnImageData()
                        activity.finish()
                    }
                })
            }.create()
        }

    }

    /**
     * 写真の選択を削除するかを表すダイアログを表示する<br></br>
     */
    class ImageDeselectDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The index comes from showDeselectDialog and refers to the host's images list. The
            // dialog is not cancelable, so only yes or no closes it.
            isCancelable = false
            val builder = AlertDialogBuilder(activity)
            val printerMainActivity = activity as PrinterMainActivity

            // 画像選択解除ダイアログ表示
            val index = arguments!!.getInt(KEY_INDEX)
            val view = View.inflate(activity, R.layout.alert_image_message, null)
            AnalyticsLogger.logScreenView("RemovePhoto")
            // The preview fragment is found by id and must exist, or the cast fails. It gets a
            // fresh ImageData for the image's URI with trimming reset, so the preview shows the
            // whole image rather than the user's trim.
            val previewFrg = fragmentManager!!.findFragmentById(R.id.fragment) as ViewerFragment

            // 選択画像のUriからImageDataを作成
            val data = ImageData(printerMainActivity.images!![index].uri)
            data.resetTrimming()
            previewFrg.setImageData(data)
            // Both the fragment and its surface are set to draw over their window, with padding
            // colour 0.
            previewFrg.zOrderOnTop = true
            val surfaceView: SurfaceView? = previewFrg.imageView
            if (surfaceView != null) {
                surfaceView.setZOrderOnTop(true)
            }
            previewFrg.paddingColor = 0
            val imageSurfaceView: ImageSurfaceView? = previewFrg.imageView
            if (imageSurfaceView != null) {
                imageSurfaceView.setPaddingColor(0)
            }

            // Dialog
            return builder.apply {
                setView(view)
                // Yes removes the image and moves the scroll position back by one without going
                // below 0. It shows the no-images dialog if the list is now empty, then reloads
                // thumbnails and rebuilds the views. For example, removing an image while at
                // scrollPosition 2 leaves position 1.
                setPositiveButton(R.string.yes, DialogInterface.OnClickListener { _, _ ->
                    printerMainActivity.images!!.removeAt(index)
                    printerMainActivity.scrollPosition--
                    if (printerMainActivity.scrollPosition < 0) {
                        printerMainActivity.scrollPosition = 0
                    }
                    if (printerMainActivity.images!!.size <= 0) {
                        printerMainActivity.showNoImagesDialog()
                    }
                    printerMainActivity.loadThumbnails()
                    printerMainActivity.setupViews()
                    dismiss()
                })
                setNegativeButton(R.string.no, DialogInterface.OnClickListener { _, _ ->
                    dismiss()
                })
            }.create()
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)

            // イメージプレビューフラグメントの削除
            if (fragmentManager != null) {
                // The preview fragment is removed whichever button closed the dialog, so it does
                // not stay attached after the dialog ends.
                val previewFrg = fragmentManager!!.findFragmentById(R.id.fragment)
                fragmentManager!!.beginTransaction().remove(previewFrg!!).commit()
            }
        }

        companion object {
            const val KEY_INDEX = "ImageDeselectDialogFragment.KEY_INDEX"
        }
    }

    /**
     * ギャラリーアダプタ
     */
    inner class GalleryAdapter(activity: PrinterMainActivity) : BaseAdapter() {
        var inflater: LayoutInflater? = null

        /**
         * The count is read live from the activity's images list, which the deselect dialog
         * shortens and request 4 may replace.
         */
        override fun getCount(): Int {
            return if (images!!.size == 0) 0 else images!!.size
        }

        /**
         * Items and ids are simply the position.
         */
        override fun getItem(i: Int): Any {
            return i
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            var view = view
            if (view == null) {
                view = inflater!!.inflate(R.layout.print_item, null)
            }
            // Binding errors are swallowed, so a failing item still returns its view.
            try {
                bindGridItem(this@PrinterMainActivity, view!!, position)
            } catch (e: Exception) {
                e.toString()
            }
            return view!!
        }

        init {
            inflater = activity.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
    }

    /**
     * グリッドアダプタ
     */
    inner class GridAdapter(act: PrinterMainActivity) : BaseAdapter() {
        var inflater: LayoutInflater? = null

        /**
         * GridAdapter behaves the same as GalleryAdapter: both inflate print_item and leave
         * binding to bindGridItem.
         */
        override fun getCount(): Int {
            return if (images!!.size == 0) 0 else images!!.size
        }

        override fun getItem(arg0: Int): Any {
            return arg0
        }

        override fun getItemId(arg0: Int): Long {
            return arg0.toLong()
        }

        override fun getView(arg0: Int, arg1: View?, arg2: ViewGroup?): View {
            var arg1 = arg1
            if (arg1 == null) {
                arg1 = inflater!!.inflate(R.layout.print_item, null)
            }
            try {
                bindGridItem(this@PrinterMainActivity, arg1!!, arg0)
            } catch (e: Exception) {
                e.toString()
            }
            return arg1!!
        }

        init {
            inflater = act.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
    }

    companion object {
        @JvmField
        val zeroValue = 0

        /**
         * グリッドアイテムのバインド
         * @param parent 親アクティビティ
         * @param view 対象ビュー
         * @param position インデックス
         */
        @JvmStatic
        fun bindGridItem(parent: PrinterMainActivity, view: View, position: Int) {
            // Decides what a thumbnail cell shows. An unreadable URI gets the platform delete icon
            // with the error view hidden. A readable one uses the loader's cached bitmap; on a
            // cache miss it queues that position and shows the error view until the bitmap loads.
            // With no loader, or a position past the list, the image is hidden and the error view
            // shown.
            val imageView = view.findViewById<ImageView>(R.id.imageView)!!
            val errorView = view.findViewById<LinearLayout>(R.id.errorTextView)!!
            val images = parent.images ?: throw RuntimeException("mImages cannot be null")
            val bmp: Bitmap?
            if (images.size > position) {
                if (!MediaFiles.isReadable(parent.resolver!!, parent.images!![position].uri)) {
                    // 読み込み不可の場合
                    bmp = BitmapFactory.decodeResource(parent.resources, android.R.drawable.ic_delete)
                    errorView.visibility = View.INVISIBLE
                } else {
                    val loader = parent.thumbnailLoader
                    if (loader != null) {
                        // 画像バインド処理
                        bmp = loader.getCachedBitmap(position)

                        // 取得イメージがあるかチェック
                        if (bmp == null) {
                            // キャッシ済みデータがないため、画像キャッシュ
                            // ----------------------------------------------------
                            val queueLoader = parent.thumbnailLoader!!
                            synchronized(queueLoader) {
                                // The request is queued only when the loader is active, the
                                // position is valid and it is not already queued, so repeated
                                // getView calls for the same cell do not queue it twice. The
                                // visible range is narrowed to this one position before the
                                // enqueue.
                                if (queueLoader.active && position >= 0 && !queueLoader.queuedIndices.contains(position)) {
                                    queueLoader.firstVisible = position
                                    queueLoader.lastVisible = position
                                    queueLoader.enqueue(position)
                                    try {
                                        // Locking the same monitor again is reentrant.
                                        // resumeRequested is set, and notifyAll wakes any thread
                                        // waiting on the loader's monitor.
                                        synchronized(queueLoader) {
                                            queueLoader.resumeRequested = true
                                            (queueLoader as Object).notifyAll()
                                        }
                                    } catch (e: Exception) {
                                        e.toString()
                                    }
                                }
                            }
                            errorView.visibility = View.VISIBLE
                        } else {
                            errorView.visibility = View.INVISIBLE
                        }
                    } else {
                        bmp = null
                    }
                }
            } else {
                bmp = null
            }

            // エラーイメージの設定
            if (bmp == null) {
                // A null bitmap also clears the old bitmap, which a recycled view may still hold,
                // before the image is hidden.
                imageView.setImageBitmap(null)
                imageView.visibility = View.INVISIBLE
                errorView.visibility = View.VISIBLE
            } else {
                imageView.setImageBitmap(bmp)
                imageView.visibility = View.VISIBLE
            }
        }

        @JvmStatic
        fun showDeselectDialog(parent: PrinterMainActivity, index: Int) {
            val fm = parent.supportFragmentManager
            // Only one deselect dialog exists at a time: if a dialog is already shown under this
            // tag, the call does nothing.
            if (fm.findFragmentByTag("PrinterMainActivity.TAG_DIALOG_DESELECT") == null) {
                val dlg: DialogFragment = ImageDeselectDialogFragment()

                // 写真選択解除ダイアログパラメータ
                val args = Bundle()
                args.putInt(ImageDeselectDialogFragment.KEY_INDEX, index)
                dlg.arguments = args
                dlg.show(fm, "PrinterMainActivity.TAG_DIALOG_DESELECT")
            }
        }

        /**
         * Opens the settings screen for the current printer without printing afterwards. A
         * PrinterDevice uses request 5, whose result reloads paper settings in onActivityResult. A
         * CpnpPrinterDevice's screen starts without a result, and with no printer nothing happens.
         */
        @JvmStatic
        fun startSettings(activity: PrinterMainActivity) {
            if (activity.printer != null) {
                val intentSetting = PrintIntentHelper.copyIntent(activity.intent)
                val printer = activity.printer
                if (printer is PrinterDevice) {
                    intentSetting.setClass(activity, IJPrintSettingActivity::class.java)
                    val intentMisc = PrintIntentHelper.getMiscParams(intentSetting)
                    intentMisc.hasTrimming = activity.hasSelectedImages()
                    PrintIntentHelper.setMiscParams(intentSetting, intentMisc)
                    activity.startActivityForResult(intentSetting, 5)
                } else if (printer is CpnpPrinterDevice) {
                    intentSetting.setClass(activity, ICPPrintSettingActivity::class.java)
                    activity.startActivity(intentSetting)
                }
            }
        }
    }
}
