/*
 * Runs the print-settings screen for an inkjet print job. It picks a printer: under direct-save
 * mode this is the manager's selected printer, held under the SingleUseGate lock; otherwise it is
 * the repository's selected printer. It loads that printer's choices for image output (printTarget
 * 0) or document output and lists them, and each row opens a numbered managed dialog. Every pick
 * goes through refreshSettingsView(true), which writes the choices with applyPrinterSettings,
 * re-queries dependent choices, reports the values that changed and rebuilds the list. In
 * direct-save mode a PrintSettingController job reports through PrinterMessageCallback and the
 * progress dialog's dismiss handler, which lead to syncPrinterSettings and startPrinting and then
 * to IJPrintingActivity.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting

import app.dialog.AlertDialogBuilder
import app.analytics.AnalyticsLogger
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.di2.IJPrintSettingModule
import app.di2.PrintSettingModule
import app.dialog3.DialogUtils
import app.printer.notify.SingleUseGate
import app.exif.ImageData
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.printing.IJPrintingActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.AutoSettingValue
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrintSettingController
import app.kotlin.classes.JavaClassMappings
import app.media2.PrintMediaSettings
import app.print.intent.PrintIntentHelper
import app.webarchive.ConnectionRouter
import app.webarchive.JobOptions
import app.webarchive.PrintJobInfo
import printer.IjPrinter
import app.printsetting.dialogs.ActivityEventObserver
import app.printsetting.dialogs.CloudInfoObserver
import app.printsetting.dialogs.DialogObserver
import app.printsetting.dialogs.PrintMediaDialogFragment
import app.printsetting.dialogs.ShowDialogTask
import text.StringBuilderHelper
import tracker.ChangeTracker
import app.printer.ui.LabelListAdapter
import app.printer.ui.UiUtils
import usecase.ManualSettingUseCase
import app.viewmodel2.ActionViewModel

/**
 * The class is open, but its lifecycle, key, menu and dialog hooks are all final.
 * IjCsPrinterExtension and IjPrinter printers take parallel paths, each with its own set of choice
 * fields below. Only the fields that match the printer type are ever filled.
 */
open class IJPrintSettingActivity : PrinterConnectActivity() {
    /**
     * Media settings handed to PrintMediaDialogFragment when dialog 6 is shown. They are built in
     * onCreate from the dependency holder and printer list repository of an IJPrintSettingModule.
     */
    @JvmField var cassetteSettings: PrintMediaSettings? = null
    @JvmField var viewModel: ActionViewModel? = null
    @JvmField var sessionHolder: ManualSettingUseCase? = null
    /**
     * Set when the auto-print button starts a job: 2 for image output and 3 for document output.
     * It is passed to AutoSettingValue and to the cassette dialog as args_auto_setting_method.
     */
    @JvmField var autoSettingMethod: Int = 0
    /**
     * The printer being edited. onCreate shows dialog -1 and stops when it is null or is neither
     * IjCsPrinterExtension nor IjPrinter, so the later code uses it with !!.
     */
    @JvmField var printer: PrinterDevice? = null
    /**
     * Created in onCreate. getSelectedPrinter(true) on it gives the direct printer that
     * syncPrinterSettings and PrinterMessageCallback work on.
     */
    @JvmField var printerManager: IjPrinterManager? = null
    /**
     * 0 selects the image (Img) getters and setters throughout; any other value selects the
     * document (Doc) ones. The exception is applyPrinterSettings, which writes settings only for 0
     * and 1.
     */
    @JvmField var printTarget: Int = 0
    /**
     * When true, the printer comes from the manager's selected printer and SingleUseGate must be
     * entered. Changes are then stored with connect instead of savePrinter.
     */
    @JvmField var useDirectSave: Boolean = false
    /**
     * Bound in onCreate after setContentView. refreshSettingsView writes copiesText and
     * settingsList without checks, so it must not run earlier; only the snackbar path checks
     * isInitialized.
     */
    lateinit var copiesText: TextView
    lateinit var settingsList: ListView
    /**
     * Created only for IjCsPrinterExtension printers, so it stays null for IjPrinter.
     */
    @JvmField var autoSettingItem: AutoSettingViews? = null
    /**
     * Taken from PrintJobInfo.timeoutMs in onCreate. It is compared with the current paper size to
     * decide the document same-size scaling in refreshSettingsView and syncPrinterSettings.
     */
    @JvmField var originalPaperSize: Int = 0
    /**
     * Set by dialog 11 when a different same-size value is picked. The next refreshSettingsView
     * reads it and clears it.
     */
    @JvmField var printScalingChanged: Boolean = false
    /**
     * Set by the IjCsPrinterExtension paper dialog only when the selected index really changes. It
     * is cleared together with printScalingChanged.
     */
    @JvmField var paperSelectionChanged: Boolean = false
    /**
     * Set by the IjPrinter paper dialog on a real change. It gates the IjPrinter border check in
     * refreshSettingsView, which clears it on every run.
     */
    @JvmField var paperSizeDirty: Boolean = false
    /**
     * Read from JobOptions.printDate and written back to it by startPrinting. In document output
     * it shows or hides the border rows and gates the border change that follows a scaling pick.
     */
    @JvmField var showBorderOptions: Boolean = false
    /**
     * This field and the next two come from JobOptions colorProfile, watermark and outputName.
     * startPrinting writes them back unchanged.
     */
    @JvmField var miscText: String? = null
    @JvmField var miscFlag: Boolean = false
    @JvmField var miscLabel: String? = null
    @JvmField var borderless: Boolean = false

    // IjCsPrinterExtension settings
    @JvmField var paperSizeSetting: IjCsPrinterExtension.PrintSettingChoice? = null
    /**
     * Each choice keeps displayNames and a selectedIndex that its dialog changes. The value from
     * resolveSelectedValue is what applyPrinterSettings writes, and a null choice is written as
     * 65535.
     */
    @JvmField var mediaTypeSetting: IjCsPrinterExtension.PrintSettingChoice? = null
    @JvmField var borderSetting: IjCsPrinterExtension.PrintSettingChoice? = null
    @JvmField var colorSetting: IjCsPrinterExtension.PrintSettingChoice? = null
    @JvmField var duplexSetting: IjCsPrinterExtension.PrintSettingChoice? = null
    @JvmField var imageCorrectionSetting: IjCsPrinterExtension.PrintSettingChoice? = null
    @JvmField var sharpnessSetting: IjCsPrinterExtension.PrintSettingChoice? = null
    @JvmField var borderlessSetting: IjCsPrinterExtension.PrintSettingChoice? = null
    /**
     * Filled from loadPrinterInfo only when isPaperSizeSupported accepts the launching intent. Its
     * displayNames are indexed by getDocSameSize. When present, it adds the document scaling row
     * and enables the scaling checks in refreshSettingsView.
     */
    @JvmField var printScalingSetting: IjCsPrinterExtension.PrintSettingChoice? = null

    // SDK (IjPrinter) settings
    @JvmField var sdkPaperSizeSetting: IjPrinter.PrintOption? = null
    /**
     * IjPrinter choices expose labels and toSettingValue(context, flag) instead of displayNames
     * and resolveSelectedValue. The flag passed is printTarget == 0 at every call, except the
     * image-mode color row check.
     */
    @JvmField var sdkBorderSetting: IjPrinter.PrintOption? = null
    @JvmField var sdkColorSetting: IjPrinter.PrintOption? = null
    @JvmField var sdkInputBinSetting: IjPrinter.PrintOption? = null

    /**
     * The auto-setting job started by the auto-print button. onPause and a cancelled progress
     * dialog both cancel it, and its status drives the progress dialog's dismiss handler.
     */
    @JvmField var printJob: PrintSettingController? = null
    /**
     * True only while this screen holds SingleUseGate. finishSettings and startPrinting release
     * the gate and clear this flag, so the gate is released once.
     */
    @JvmField var isLockHeld: Boolean = false
    /**
     * From JobOptions.sharpen. When true, the job is started with its not-network flag false
     * whatever the connection type.
     */
    @JvmField var isNetworkPrinter: Boolean = false
    /**
     * From JobOptions.autoCrop, replaced by saved state after recreation. When true, the paper
     * size, border and paper source rows first ask whether to discard trimming.
     */
    @JvmField var hasTrimmed: Boolean = false
    /**
     * paperSizeChanged and borderChanged record the first discarding pick. After it, the prompt is
     * skipped: for paper size once paperSizeChanged is set, and for border and paper source once
     * borderChanged is set. Both flags survive recreation through onSaveInstanceState.
     */
    @JvmField var paperSizeChanged: Boolean = false
    @JvmField var borderChanged: Boolean = false
    /**
     * The pages from PrintJobInfo.items. onCreate throws IllegalStateException when they are
     * missing, which the later !! uses rely on.
     */
    @JvmField var pageList: List<ImageData>? = null
    /**
     * Makes finishSettings act once. It also stops onResume from rechecking the printer once
     * finishing has begun.
     */
    @JvmField var finishRequested: Boolean = false

    /**
     * Holds the auto-setting row's layout and icon together with its checked state. The icon
     * drawable shows that state.
     */
    class AutoSettingViews {
        @JvmField var layout: LinearLayout? = null
        @JvmField var icon: ImageView? = null
        @JvmField var isChecked: Boolean = false

        /**
         * With no icon the call returns before isChecked is assigned, so a row without
         * setting_icon always reads as unchecked.
         */
        fun setChecked(checked: Boolean) {
            val ic = icon ?: return
            isChecked = checked
            if (checked) {
                ic.setImageResource(R.drawable.ic_appcommon_check_circle_o)
            } else {
                ic.setImageResource(R.drawable.ic_appcommon_check_circle_bk)
            }
        }
    }

    /**
     * The OK handler of dialog -3. The click does nothing beyond the alert's own closing.
     */
    class EmptyOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    /**
     * Releases the gate if it is held, then finishes through super.finish(). The back key arrives
     * as both a down and an up event, and both call this. The finishRequested check makes the
     * second call return at once, so the release and the finish each happen once.
     */
    fun finishSettings() {
        if (finishRequested) return
        finishRequested = true
        if (isLockHeld) {
            SingleUseGate.release()
            isLockHeld = false
        }
        super.finish()
    }

    /**
     * With autoApply, the first applyPrinterSettings pushes the user's new pick to the printer so
     * the queries below return choices for the new state. The reconciliation then swaps in
     * re-queried choices and builds one message per changed label. A second apply stores the
     * result only when something changed. Without autoApply (from onCreate and
     * onConfigurationChanged) only the direct setters inside the reconciliation touch the printer.
     * The copies text and the rows are rebuilt in every case.
     */
    fun refreshSettingsView(autoApply: Boolean) {
        if (autoApply) {
            applyPrinterSettings()
        }

        // Set when a re-queried choice does not compare equal to the old one, when a scaling or
        // border fix is made, or when any message was built. With autoApply it triggers the second
        // apply.
        var hasChanges = false
        // Filled with IDS_MSG_CHANGEDVALUE lines, each taking the old and new display text and
        // ending in a newline. An empty string means nothing is shown.
        var changeLog = ""

        val p = printer

        // Document "same size" scaling is dropped when the paper size no longer matches the original one
        if (printScalingSetting != null && p is IjCsPrinterExtension && p.getDocSameSize() == 1) {
            // Runs when the paper no longer equals the original while same-size is 1. If the paper
            // was just picked (paperSelectionChanged), same-size drops to 0. If same-size was just
            // picked (printScalingChanged), the paper is put back to originalPaperSize instead.
            // hasChanges becomes true even when neither flag is set.
            if (paperSizeSetting!!.resolveSelectedValue(this) != originalPaperSize) {
                if (paperSelectionChanged) {
                    // The old and new names both come from loadPrinterInfo's displayNames indexed
                    // by getDocSameSize, read before and after setDocSameSize(0).
                    val oldName = loadPrinterInfo(this).displayNames[p.getDocSameSize()]
                    p.setDocSameSize(0)
                    val header = getString(R.string.IDS_MSG_CHANGES_THE_SCALING_SIZE_TO_PRINT) + "\n"
                    val newName = loadPrinterInfo(this).displayNames[p.getDocSameSize()]
                    val template = getString(R.string.IDS_MSG_CHANGEDVALUE)
                    changeLog = StringBuilderHelper.create(header)
                        .append(String.format(template, oldName, newName))
                        .append("\n")
                        .toString()
                } else if (printScalingChanged) {
                    // The current paper label is captured before paperSizeSetting is replaced. The
                    // replacement is a query made with originalPaperSize as the current value, so
                    // its selected label is the original paper.
                    val scalingLabels = paperSizeSetting!!.displayNames
                    val scalingIndex = paperSizeSetting!!.selectedIndex
                    val scalingName = scalingLabels[scalingIndex]
                    paperSizeSetting = p.getAvailablePrintSettings(this, 0, printTarget == 0, originalPaperSize)
                    // The document paper size is written straight to the printer here. With
                    // autoApply the second apply writes it again from the re-queried choice.
                    p.setDocPrintPaperSize(originalPaperSize)
                    val scaledLabels = paperSizeSetting!!.displayNames
                    val scaledIndex = paperSizeSetting!!.selectedIndex
                    changeLog = String.format(getString(R.string.IDS_MSG_CHANGEDVALUE), scalingName, scaledLabels[scaledIndex]) + "\n"
                }
                hasChanges = true
            }

            // This check runs whenever same-size is 1, even when the paper already matched. When
            // the border resolves to 2 right after a scaling pick and border rows are shown, the
            // border is re-queried with 1 as the current value. The result is written straight to
            // the document border.
            if (borderSetting != null) {
                val borderSetValue = borderSetting!!.resolveSelectedValue(this)
                if (borderSetValue == 2 && printScalingChanged && showBorderOptions) {
                    val labels = borderSetting!!.displayNames
                    val index = borderSetting!!.selectedIndex
                    val value = labels[index]
                    val newBorder = (printer as IjCsPrinterExtension).getAvailablePrintSettings(this, 2, printTarget == 0, 1)
                    (printer as IjCsPrinterExtension).setDocPrintBorder(newBorder.resolveSelectedValue(this))
                    val newLabels = newBorder.displayNames
                    val newIndex = newBorder.selectedIndex
                    val newValue = newLabels[newIndex]
                    // Only a changed label is reported and clears the trimming result. The choice
                    // is replaced and hasChanges set either way.
                    if (value != newValue) {
                        changeLog = StringBuilderHelper.create(changeLog)
                            .append(String.format(getString(R.string.IDS_MSG_CHANGEDVALUE), value, newValue))
                            .append("\n")
                            .toString()
                        setTrimmingClearResult()
                    }
                    borderSetting = newBorder
                    hasChanges = true
                }
            }
        }

        // Both one-shot flags are cleared even when the scaling block did not run, so each pick is
        // considered once.
        paperSelectionChanged = false
        printScalingChanged = false

        // A null from any query leaves this labelled block at once through return@settingsCheck.
        // That skips every later check and the message display, including messages already built.
        // The second apply and the list rebuild below still run.
        run settingsCheck@{
            // The input bin is re-queried around its current setting value. A different label
            // means the printer moved to another bin, which is written back for the active target
            // and reported.
            if (sdkInputBinSetting != null && printer is IjPrinter) {
                val labels = sdkInputBinSetting!!.labels
                val index = sdkInputBinSetting!!.selectedIndex
                val value = labels[index]
                val setting = if (printTarget == 0) {
                    sdkInputBinSetting!!.toSettingValue(this, true)
                } else {
                    sdkInputBinSetting!!.toSettingValue(this, false)
                }
                val newOption = (printer as IjPrinter).buildOptions(9, setting, this, printTarget == 0, false)
                    ?: return@settingsCheck
                val newLabels = newOption.labels
                val newIndex = newOption.selectedIndex
                val newValue = newLabels[newIndex]
                if (value != newValue) {
                    if (changeLog != "") {
                        changeLog += "\n"
                    }
                    val template = getString(R.string.IDS_MSG_CHANGEDVALUE)
                    changeLog = StringBuilderHelper.create(changeLog)
                        .append(String.format(template, value, newValue))
                        .append("\n")
                        .toString()
                    if (printTarget == 0) {
                        printer!!.setImgPrintInputBin(newOption.toSettingValue(this, true))
                    } else {
                        printer!!.setDocPrintInputBin(newOption.toSettingValue(this, false))
                    }
                }
                // The choice is always replaced by the fresh one, but hasChanges depends on how
                // PrintOption compares two instances.
                if (sdkInputBinSetting != newOption) hasChanges = true
                sdkInputBinSetting = newOption
            }

            // Runs only after the IjPrinter paper dialog changed its index. The copies count from
            // the launching intent becomes a copies-equals-one flag for buildOptions, as in
            // onCreate.
            if (sdkPaperSizeSetting != null && printer is IjPrinter && paperSizeDirty) {
                val intent = getIntent()
                val printExtra = intent.getParcelableExtra<Parcelable>("params.PRINT")
                val printParams = if (printExtra is PrintJobInfo) printExtra else PrintJobInfo()
                val copiesOne = printParams.copies == 1
                val paperSetValue = sdkPaperSizeSetting!!.toSettingValue(this, printTarget == 0)
                // For the paper setting value 61439, the document border is set to 1 and the
                // border options are rebuilt around it. A changed border label is reported and
                // clears the trimming result.
                if (paperSetValue == 61439) {
                    val labels = sdkBorderSetting!!.labels
                    val index = sdkBorderSetting!!.selectedIndex
                    val value = labels[index]
                    printer!!.setDocPrintBorder(1)
                    val newOption = (printer as IjPrinter).buildOptions(2, 1, this, printTarget == 0, copiesOne)
                        ?: return@settingsCheck
                    val newLabels = newOption.labels
                    val newIndex = newOption.selectedIndex
                    val newValue = newLabels[newIndex]
                    if (value != newValue) {
                        val template = getString(R.string.IDS_MSG_CHANGEDVALUE)
                        changeLog = StringBuilderHelper.create(changeLog)
                            .append(String.format(template, value, newValue))
                            .append("\n")
                            .toString()
                        setTrimmingClearResult()
                    }
                    if (sdkBorderSetting != newOption) hasChanges = true
                    sdkBorderSetting = newOption
                }
            }

            // Cleared even when the block above was skipped, so a later refresh does not repeat
            // the check unless the paper dialog sets it again.
            paperSizeDirty = false

            // The border is re-queried around its own resolved value, and a choice that does not
            // compare equal is written to the Img or Doc border. The borderless extension is then
            // re-queried around its current value, or 3 when it was never loaded. hasChanges is
            // set every time this runs.
            if (borderSetting != null && printer is IjCsPrinterExtension) {
                val labels = borderSetting!!.displayNames
                val index = borderSetting!!.selectedIndex
                val value = labels[index]
                val sizeValue = borderSetting!!.resolveSelectedValue(this)
                val newOption = (printer as IjCsPrinterExtension).getAvailablePrintSettings(this, 2, printTarget == 0, sizeValue)
                    ?: return@settingsCheck
                val newLabels = newOption.displayNames
                val newIndex = newOption.selectedIndex
                val newValue = newLabels[newIndex]
                if (value != newValue) {
                    val template = getString(R.string.IDS_MSG_CHANGEDVALUE)
                    changeLog = StringBuilderHelper.create(changeLog)
                        .append(String.format(template, value, newValue))
                        .append("\n")
                        .toString()
                    setTrimmingClearResult()
                }
                if (borderSetting != newOption) {
                    if (printTarget == 0) {
                        (printer as IjCsPrinterExtension).setImgPrintBorder(newOption.resolveSelectedValue(this))
                    } else {
                        (printer as IjCsPrinterExtension).setDocPrintBorder(newOption.resolveSelectedValue(this))
                    }
                }
                borderSetting = newOption
                val borderlessValue = if (borderlessSetting == null) 3 else borderlessSetting!!.resolveSelectedValue(this)
                borderlessSetting = (printer as IjCsPrinterExtension).getAvailablePrintSettings(this, 14, printTarget == 0, borderlessValue)
                hasChanges = true
            }

            // Image correction is re-queried around its resolved value. A changed label is
            // reported with an IDS_LBL_GAMMA_CORRECTION heading line before the value line.
            if (imageCorrectionSetting != null && printer is IjCsPrinterExtension) {
                val labels = imageCorrectionSetting!!.displayNames
                val index = imageCorrectionSetting!!.selectedIndex
                val value = labels[index]
                val sizeValue = imageCorrectionSetting!!.resolveSelectedValue(this)
                val newOption = (printer as IjCsPrinterExtension).getAvailablePrintSettings(this, 11, printTarget == 0, sizeValue)
                    ?: return@settingsCheck
                val newLabels = newOption.displayNames
                val newIndex = newOption.selectedIndex
                val newValue = newLabels[newIndex]
                if (value != newValue) {
                    changeLog = StringBuilderHelper.create(changeLog)
                        .append(getString(R.string.IDS_LBL_GAMMA_CORRECTION))
                        .append("\n")
                        .toString()
                    val template = getString(R.string.IDS_MSG_CHANGEDVALUE)
                    changeLog = StringBuilderHelper.create(changeLog)
                        .append(String.format(template, value, newValue))
                        .append("\n")
                        .toString()
                }
                if (imageCorrectionSetting != newOption) hasChanges = true
                imageCorrectionSetting = newOption
            }

            // The IjPrinter border is re-queried on every refresh, not only after a paper change.
            // A changed label is reported and clears the trimming result, and the choice is
            // replaced. The printer itself gets the value in the next apply.
            if (sdkBorderSetting != null && printer is IjPrinter) {
                val labels = sdkBorderSetting!!.labels
                val index = sdkBorderSetting!!.selectedIndex
                val value = labels[index]
                val setting = if (printTarget == 0) {
                    sdkBorderSetting!!.toSettingValue(this, true)
                } else {
                    sdkBorderSetting!!.toSettingValue(this, false)
                }
                val newOption = (printer as IjPrinter).buildOptions(2, setting, this, printTarget == 0, false)
                    ?: return@settingsCheck
                val newLabels = newOption.labels
                val newIndex = newOption.selectedIndex
                val newValue = newLabels[newIndex]
                if (value != newValue) {
                    val template = getString(R.string.IDS_MSG_CHANGEDVALUE)
                    changeLog = StringBuilderHelper.create(changeLog)
                        .append(String.format(template, value, newValue))
                        .append("\n")
                        .toString()
                    setTrimmingClearResult()
                }
                if (sdkBorderSetting != newOption) hasChanges = true
                sdkBorderSetting = newOption
            }

            // Color and duplex, like input bin, put a blank line before their message when earlier
            // messages exist, which separates the groups in the shown text.
            if (colorSetting != null && printer is IjCsPrinterExtension) {
                val labels = colorSetting!!.displayNames
                val index = colorSetting!!.selectedIndex
                val value = labels[index]
                val sizeValue = colorSetting!!.resolveSelectedValue(this)
                val newOption = (printer as IjCsPrinterExtension).getAvailablePrintSettings(this, 3, printTarget == 0, sizeValue)
                    ?: return@settingsCheck
                val newLabels = newOption.displayNames
                val newIndex = newOption.selectedIndex
                val newValue = newLabels[newIndex]
                if (value != newValue) {
                    if (changeLog != "") {
                        changeLog += "\n"
                    }
                    val template = getString(R.string.IDS_MSG_CHANGEDVALUE)
                    changeLog = StringBuilderHelper.create(changeLog)
                        .append(String.format(template, value, newValue))
                        .append("\n")
                        .toString()
                }
                if (colorSetting != newOption) hasChanges = true
                colorSetting = newOption
            }

            // Duplex is re-queried for both targets, though the list shows its row only for
            // document output.
            if (duplexSetting != null && printer is IjCsPrinterExtension) {
                val labels = duplexSetting!!.displayNames
                val index = duplexSetting!!.selectedIndex
                val value = labels[index]
                val sizeValue = duplexSetting!!.resolveSelectedValue(this)
                val newOption = (printer as IjCsPrinterExtension).getAvailablePrintSettings(this, 4, printTarget == 0, sizeValue)
                    ?: return@settingsCheck
                val newLabels = newOption.displayNames
                val newIndex = newOption.selectedIndex
                val newValue = newLabels[newIndex]
                if (value != newValue) {
                    if (changeLog != "") {
                        changeLog += "\n"
                    }
                    val template = getString(R.string.IDS_MSG_CHANGEDVALUE)
                    changeLog = StringBuilderHelper.create(changeLog)
                        .append(String.format(template, value, newValue))
                        .append("\n")
                        .toString()
                }
                if (duplexSetting != newOption) hasChanges = true
                duplexSetting = newOption
            }

            // Android 11 (API 30, VERSION_CODES.R) and older get a toast. Newer releases get a
            // snackbar on the settings list, which is skipped while the list is not yet bound. A
            // shown message always counts as a change.
            if (changeLog != "") {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    UiUtils.showToast(applicationContext, changeLog)
                } else {
                    if (this::settingsList.isInitialized) {
                        UiUtils.postSnackbar(settingsList, changeLog)
                    }
                }
                hasChanges = true
            }
        }

        // The second apply stores the reconciled values: through connect or savePrinter for
        // IjCsPrinterExtension, and savePrinter for IjPrinter.
        if (autoApply && hasChanges) {
            applyPrinterSettings()
        }

        // Copies are read back from the printer, so a value set by dialog 5 shows up here.
        val copies = if (printTarget == 0) {
            printer!!.getImgPrintCopies()
        } else {
            printer!!.getDocPrintCopies()
        }

        copiesText.text = getString(R.string.IDS_MSG_NUMCOPIESCOMBO, copies)
        BitmapFactory.decodeResource(resources, R.drawable.ic_preview_error)
        // Row labels must match the strings compared in onCreate's item click listener, because
        // clicks are routed by matching the tapped row's text, not by position.
        val adapter = LabelListAdapter(this, false)

        // In image output, the paper, media and border rows always appear and show "error" when
        // their choice is missing. Optional rows are left out when their choice is missing or
        // resolves to 65535.
        if (printTarget == 0) {
            val current = printer
            if (current is IjCsPrinterExtension) {
                adapter.add(getString(R.string.IDS_LBL_PAPERSIZE), if (paperSizeSetting == null) "error" else paperSizeSetting!!.getSelectedDisplayName())
                adapter.add(getString(R.string.IDS_LBL_MEDIATYPE), if (mediaTypeSetting == null) "error" else mediaTypeSetting!!.getSelectedDisplayName())
                adapter.add(getString(R.string.IDS_LBL_BORDER), if (borderSetting == null) "error" else borderSetting!!.getSelectedDisplayName())
                if (borderlessSetting != null && borderlessSetting!!.resolveSelectedValue(this) != 65535) {
                    adapter.add(getString(R.string.IDS_LBL_BORDERLESSEXTENSION), borderlessSetting!!.getSelectedDisplayName())
                }
                if (colorSetting != null && colorSetting!!.resolveSelectedValue(this) != 65535) {
                    adapter.add(getString(R.string.IDS_LBL_GRAYSCALE2), colorSetting!!.getSelectedDisplayName())
                }
                if (imageCorrectionSetting != null && imageCorrectionSetting!!.resolveSelectedValue(this) != 65535) {
                    adapter.add(getString(R.string.IDS_LBL_GAMMA_CORRECTION), imageCorrectionSetting!!.getSelectedDisplayName())
                }
                if (sharpnessSetting != null && sharpnessSetting!!.resolveSelectedValue(this) != 65535) {
                    adapter.add(getString(R.string.IDS_LBL_SHARPNESS), sharpnessSetting!!.getSelectedDisplayName())
                }
            } else if (current is IjPrinter) {
                // For IjPrinter the rows come from labels and getSelectedLabel instead of
                // displayNames.
                adapter.add(getString(R.string.IDS_LBL_PAPERSOURCE), if (sdkInputBinSetting == null) "error" else sdkInputBinSetting!!.getSelectedLabel())
                adapter.add(getString(R.string.IDS_LBL_PAGE_SIZE2), if (sdkPaperSizeSetting == null) "error" else sdkPaperSizeSetting!!.getSelectedLabel())
                // The border row's label depends on getSupportMinimalMarginPrinting. Both labels
                // open dialog 2.
                val borderLabel = if (printer!!.getSupportMinimalMarginPrinting()) {
                    getString(R.string.IDS_LBL_BORDER_ZERO_MARGIN)
                } else {
                    getString(R.string.IDS_LBL_BORDER)
                }
                adapter.add(borderLabel, if (sdkBorderSetting == null) "error" else sdkBorderSetting!!.getSelectedLabel())
                if (sdkColorSetting != null && sdkColorSetting!!.toSettingValue(this, true) != 65535) {
                    adapter.add(getString(R.string.IDS_LBL_GRAYSCALE2), sdkColorSetting!!.getSelectedLabel())
                }
            }
        } else {
            // Document output adds the scaling row when printScalingSetting exists and shows
            // border rows only with showBorderOptions. It also adds the duplex row. Sharpness and
            // image correction have no rows here.
            val current = printer
            if (current is IjCsPrinterExtension) {
                adapter.add(getString(R.string.IDS_LBL_PAPERSIZE), if (paperSizeSetting == null) "error" else paperSizeSetting!!.getSelectedDisplayName())
                if (printScalingSetting != null) {
                    val scaledPrinter = printer as IjCsPrinterExtension
                    // The scaling row shows the name at the printer's current getDocSameSize
                    // index.
                    val scaledName = loadPrinterInfo(this).displayNames[scaledPrinter.getDocSameSize()]
                    adapter.add(getString(R.string.IDS_MSG_CHANGES_THE_SCALING_SIZE_TO_PRINT), scaledName)
                }
                adapter.add(getString(R.string.IDS_LBL_MEDIATYPE), if (mediaTypeSetting == null) "error" else mediaTypeSetting!!.getSelectedDisplayName())
                if (showBorderOptions) {
                    adapter.add(getString(R.string.IDS_LBL_BORDER), if (borderSetting == null) "error" else borderSetting!!.getSelectedDisplayName())
                    if (borderlessSetting != null && borderlessSetting!!.resolveSelectedValue(this) != 65535) {
                        adapter.add(getString(R.string.IDS_LBL_BORDERLESSEXTENSION), borderlessSetting!!.getSelectedDisplayName())
                    }
                }
                if (colorSetting != null && colorSetting!!.resolveSelectedValue(this) != 65535) {
                    adapter.add(getString(R.string.IDS_LBL_GRAYSCALE2), colorSetting!!.getSelectedDisplayName())
                }
                if (duplexSetting != null && duplexSetting!!.resolveSelectedValue(this) != 65535) {
                    adapter.add(getString(R.string.IDS_LBL_TWOSIDED_PRINTING3), duplexSetting!!.getSelectedDisplayName())
                }
            } else if (current is IjPrinter) {
                adapter.add(getString(R.string.IDS_LBL_PAPERSOURCE), if (sdkInputBinSetting == null) "error" else sdkInputBinSetting!!.getSelectedLabel())
                adapter.add(getString(R.string.IDS_LBL_PAGE_SIZE2), if (sdkPaperSizeSetting == null) "error" else sdkPaperSizeSetting!!.getSelectedLabel())
                if (showBorderOptions) {
                    val borderLabel = if (printer!!.getSupportMinimalMarginPrinting()) {
                        getString(R.string.IDS_LBL_BORDER_ZERO_MARGIN)
                    } else {
                        getString(R.string.IDS_LBL_BORDER)
                    }
                    adapter.add(borderLabel, if (sdkBorderSetting == null) "error" else sdkBorderSetting!!.getSelectedLabel())
                }
                // The document color row checks toSettingValue with false, matching the document
                // target.
                if (sdkColorSetting != null && sdkColorSetting!!.toSettingValue(this, false) != 65535) {
                    adapter.add(getString(R.string.IDS_LBL_GRAYSCALE2), sdkColorSetting!!.getSelectedLabel())
                }
            }
        }

        // The new adapter replaces the previous one on every refresh.
        settingsList.adapter = adapter
    }

    /**
     * Back is consumed on both key down and key up and goes to finishSettings, so the result
     * already set through setResult is what the caller receives.
     */
    final override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event == null) return false
        val keyCode = event.keyCode
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishSettings()
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    /**
     * Writes every current choice to the printer for the active target, sending 65535 for each
     * missing choice, then stores the printer. IjCsPrinterExtension stores with connect in
     * direct-save mode and with savePrinter otherwise; IjPrinter always uses savePrinter. A
     * printTarget other than 0 or 1 writes nothing but still stores. The document path has no
     * image correction or sharpness setters.
     */
    fun applyPrinterSettings() {
        val p = printer
        if (p is IjCsPrinterExtension) {
            if (printTarget == 0) {
                p.setImgPrintPaperSize(if (paperSizeSetting == null) 65535 else paperSizeSetting!!.resolveSelectedValue(this))
                p.setImgPrintMedia(if (mediaTypeSetting == null) 65535 else mediaTypeSetting!!.resolveSelectedValue(this))
                p.setImgPrintBorder(if (borderSetting == null) 65535 else borderSetting!!.resolveSelectedValue(this))
                p.setImgPrintColor(if (colorSetting == null) 65535 else colorSetting!!.resolveSelectedValue(this))
                p.setImgPrintDuplex(if (duplexSetting == null) 65535 else duplexSetting!!.resolveSelectedValue(this))
                p.setImgImagecorrection(if (imageCorrectionSetting == null) 65535 else imageCorrectionSetting!!.resolveSelectedValue(this))
                p.setImgSharpness(if (sharpnessSetting == null) 65535 else sharpnessSetting!!.resolveSelectedValue(this))
                p.setImgBorderlessextension(if (borderlessSetting == null) 65535 else borderlessSetting!!.resolveSelectedValue(this))
            } else if (printTarget == 1) {
                p.setDocPrintPaperSize(if (paperSizeSetting == null) 65535 else paperSizeSetting!!.resolveSelectedValue(this))
                p.setDocPrintMedia(if (mediaTypeSetting == null) 65535 else mediaTypeSetting!!.resolveSelectedValue(this))
                p.setDocPrintBorder(if (borderSetting == null) 65535 else borderSetting!!.resolveSelectedValue(this))
                p.setDocPrintColor(if (colorSetting == null) 65535 else colorSetting!!.resolveSelectedValue(this))
                p.setDocPrintDuplex(if (duplexSetting == null) 65535 else duplexSetting!!.resolveSelectedValue(this))
                p.setDocBorderlessextension(if (borderlessSetting == null) 65535 else borderlessSetting!!.resolveSelectedValue(this))
            }
            if (useDirectSave) {
                printerRepository.connect(printer!!)
            } else {
                printerRepository.savePrinter(printer!!)
            }
        } else if (p is IjPrinter) {
            if (printTarget == 0) {
                // IjPrinter paper size is assigned on the imgSettings or docSettings object
                // instead of through a setter.
                p.imgSettings.paperSize = if (sdkPaperSizeSetting == null) 65535 else sdkPaperSizeSetting!!.toSettingValue(this, true)
                p.setImgPrintBorder(if (sdkBorderSetting == null) 65535 else sdkBorderSetting!!.toSettingValue(this, true))
                p.setImgPrintColor(if (sdkColorSetting == null) 65535 else sdkColorSetting!!.toSettingValue(this, true))
                p.setImgPrintInputBin(if (sdkInputBinSetting == null) 65535 else sdkInputBinSetting!!.toSettingValue(this, true))
            } else if (printTarget == 1) {
                p.docSettings.paperSize = if (sdkPaperSizeSetting == null) 65535 else sdkPaperSizeSetting!!.toSettingValue(this, false)
                p.setDocPrintBorder(if (sdkBorderSetting == null) 65535 else sdkBorderSetting!!.toSettingValue(this, false))
                p.setDocPrintColor(if (sdkColorSetting == null) 65535 else sdkColorSetting!!.toSettingValue(this, false))
                p.setDocPrintInputBin(if (sdkInputBinSetting == null) 65535 else sdkInputBinSetting!!.toSettingValue(this, false))
            }
            printerRepository.savePrinter(p)
        }
    }

    /**
     * Sets RESULT_OK with params.RESULT_PARAMS_FLG_CLEAR_TRIMMING as the current result. A later
     * setResult, as in onActivityResult or the cancel paths, replaces it.
     */
    fun setTrimmingClearResult() {
        val intent = Intent()
        intent.putExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", true)
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Writes auto-setting 2 for the active target and stores the printer the same way
     * applyPrinterSettings does. It then hides and disables the list, which matches the view state
     * onCreate gives a stored value of 2.
     */
    fun disableAutoSetting() {
        if (printTarget == 0) {
            printer!!.setImgPrintAutoSetting(2)
        } else {
            printer!!.setDocPrintAutoSetting(2)
        }
        if (useDirectSave) {
            printerRepository.connect(printer!!)
        } else {
            printerRepository.savePrinter(printer!!)
        }
        settingsList.visibility = View.GONE
        settingsList.isEnabled = false
    }

    /**
     * Runs when a started activity returns, such as IJPrintingActivity for request 1. An OK result
     * is tagged with printing.result and passed on unchanged otherwise, then this screen finishes.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            data!!.putExtra("printing.result", true)
        }
        setResult(resultCode, data)
        finish()
    }

    /**
     * Asks for a 32-bit RGBA window surface once the window is attached.
     */
    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window.setFormat(PixelFormat.RGBA_8888)
    }

    /**
     * Rebuilds the copies text and rows without applying anything to the printer.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        refreshSettingsView(false)
    }

    /**
     * The order of steps matters. The gate is entered before anything else, and the printer is
     * chosen before its choices are loaded. The choices decide which layout setContentView uses,
     * and refreshSettingsView(false) runs only after copiesText and settingsList are bound. Each
     * early return leaves a dialog that finishes the screen.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sessionHolder = PrintSettingModule.create(this).buildUseCase()
        // A static flag reset for each screen. The paper and media dialogs set it after a pick.
        ChangeTracker.paperChanged = false

        val module = IJPrintSettingModule.create(this, printerManager)
        val msettings = PrintMediaSettings()
        msettings.dependencyHolder = module.dependencyHolder
        msettings.printerListRepository = module.printerListRepository
        cassetteSettings = msettings

        viewModel = ViewModelProvider(this)[ActionViewModel::class.java]

        // The target comes from rangeEnd of the misc params, and direct-save mode from
        // printAfterSetting.
        printTarget = PrintIntentHelper.getMiscParams(intent).rangeEnd
        useDirectSave = PrintIntentHelper.getMiscParams(intent).printAfterSetting

        isLockHeld = false
        if (useDirectSave) {
            // Only one direct-save screen may hold the gate at a time. Here dialog -4 is shown,
            // and its OK cancels and finishes; nothing is released because isLockHeld is still
            // false.
            if (!SingleUseGate.tryEnter()) {
                showDialog(-4)
                return
            }
            isLockHeld = true
        }

        // Both extras fall back to new default objects when they are absent or of another type.
        val startIntent = getIntent()
        val printExtra = startIntent.getParcelableExtra<Parcelable>("params.PRINT")
        val printParams = if (printExtra is PrintJobInfo) printExtra else PrintJobInfo()
        val copies = printParams.copies
        val miscExtra = startIntent.getParcelableExtra<Parcelable>("params.MISC")
        val miscData = if (miscExtra is JobOptions) miscExtra else JobOptions()

        originalPaperSize = printParams.timeoutMs
        borderless = miscData.borderless
        isNetworkPrinter = miscData.sharpen
        showBorderOptions = miscData.printDate
        miscText = miscData.colorProfile
        miscFlag = miscData.watermark
        miscLabel = miscData.outputName
        hasTrimmed = miscData.autoCrop

        // Saved values take precedence over the intent, so a discard of trimming made before
        // recreation is kept.
        if (savedInstanceState != null) {
            hasTrimmed = savedInstanceState.getBoolean(KEY_HAS_TRIMMED, false)
            paperSizeChanged = savedInstanceState.getBoolean(KEY_PAPER_SIZE_CHANGED, false)
            borderChanged = savedInstanceState.getBoolean(KEY_BORDER_CHANGED, false)
        }

        pageList = printParams.items ?: throw IllegalStateException()

        val manager = IjPrinterManager(this)
        printerManager = manager
        // Direct-save mode takes the manager's selected printer, passing true. Otherwise the
        // repository's selected printer is cast to PrinterDevice?.
        printer = if (useDirectSave) {
            manager.getSelectedPrinter(useDirectSave)
        } else {
            printerRepository.getSelectedPrinter() as PrinterDevice?
        }
        if (printer == null) {
            showDialog(-1)
            return
        }

        sessionHolder = PrintSettingModule.create(this).buildUseCase()
        ChangeTracker.paperChanged = false

        val additionalModule2 = IJPrintSettingModule.create(this, printerManager)
        val newAdditionalSettings = PrintMediaSettings()
        newAdditionalSettings.dependencyHolder = additionalModule2.dependencyHolder
        newAdditionalSettings.printerListRepository = additionalModule2.printerListRepository
        cassetteSettings = newAdditionalSettings

        viewModel = ViewModelProvider(this)[ActionViewModel::class.java]

        // Every IjCsPrinterExtension choice is loaded for the active target, using the category
        // numbers stored in the fields. printScalingSetting is loaded only when
        // isPaperSizeSupported accepts the launching intent.
        var printerDevice = printer
        if (printerDevice is IjCsPrinterExtension) {
            paperSizeSetting = (printer as IjCsPrinterExtension).getAvailablePrintSettings(this, 0, printTarget == 0)
            mediaTypeSetting = (printer as IjCsPrinterExtension).getAvailablePrintSettings(this, 1, printTarget == 0)
            borderSetting = (printer as IjCsPrinterExtension).getAvailablePrintSettings(this, 2, printTarget == 0)
            colorSetting = (printer as IjCsPrinterExtension).getAvailablePrintSettings(this, 3, printTarget == 0)
            duplexSetting = (printer as IjCsPrinterExtension).getAvailablePrintSettings(this, 4, printTarget == 0)
            imageCorrectionSetting = (printer as IjCsPrinterExtension).getAvailablePrintSettings(this, 11, printTarget == 0)
            sharpnessSetting = (printer as IjCsPrinterExtension).getAvailablePrintSettings(this, 12, printTarget == 0)
            borderlessSetting = (printer as IjCsPrinterExtension).getAvailablePrintSettings(this, 14, printTarget == 0)
            if (isPaperSizeSupported(startIntent)) {
                printScalingSetting = loadPrinterInfo(this)
            }
        } else if (printerDevice is IjPrinter) {
            val singleCopy = printParams.copies == 1
            // The IjPrinter paper size is built with 65535 as the current value and a single-copy
            // flag. Border, color and input bin come from getOptions.
            sdkPaperSizeSetting = (printer as IjPrinter).buildOptions(
                0,
                65535,
                this,
                printTarget == 0,
                singleCopy
            )
            sdkBorderSetting = (printer as IjPrinter).getOptions(this, 2, printTarget == 0)
            sdkColorSetting = (printer as IjPrinter).getOptions(this, 3, printTarget == 0)
            sdkInputBinSetting = (printer as IjPrinter).getOptions(this, 9, printTarget == 0)
        } else {
            showDialog(-1)
            return
        }

        printerDevice = printer
        if (printerDevice is IjCsPrinterExtension) {
            // Each printer type gets its own layout. The ids used below must exist in both
            // layouts.
            setContentView(R.layout.ij_print_setting)
        } else if (printerDevice is IjPrinter) {
            setContentView(R.layout.ij_print_setting_for_sdk)
        }

        val toolbar = findViewById<Toolbar>(R.id.mToolBar)!!
        toolbar.setTitle(R.string.IDS_LBL_PRINT)
        setSupportActionBar(toolbar)

        // The auto-print box is shown and its button enabled only in direct-save mode.
        val autoPrintBox = findViewById<LinearLayout>(R.id.auto_print_box)!!
        val autoPrintBtn = findViewById<TextView>(R.id.custom_setting_auto_print_button)!!
        val autoPrintText = findViewById<TextView>(R.id.custom_setting_auto_print_text)!!

        if (useDirectSave) {
            autoPrintBox.visibility = View.VISIBLE
            autoPrintBtn.isEnabled = true
            autoPrintBtn.setOnClickListener { v: View ->
                val autoSetting = if (printTarget == 0) {
                    printer!!.getImgPrintAutoSetting()
                } else {
                    printer!!.getDocPrintAutoSetting()
                }
                // When auto-setting is already 1, printing starts at once. Otherwise a
                // PrintSettingController job queries the printer first. It reports through a
                // Handler on the creating thread, which PrinterMessageCallback handles.
                if (autoSetting == 1) {
                    startPrinting(this)
                } else {
                    printJob = PrintSettingController()
                    autoSettingMethod = if (printTarget == 0) {
                        2
                    } else {
                        3
                    }
                    val autoValue = AutoSettingValue(autoSettingMethod)
                    val handler = Handler(PrinterMessageCallback(this))
                    try {
                        // True only when the intent did not mark the printer as network and its
                        // connection type is not 2.
                        val isNotNetwork: Boolean = !isNetworkPrinter && printer!!.getConnectionType() != 2
                        printJob!!.start(
                            this,
                            autoValue,
                            printer as IjCsPrinterExtension,
                            handler,
                            isNotNetwork,
                            ConnectionRouter.getInstance("get_cassette_setting"),
                            JavaClassMappings(1)
                        )
                    } catch (e: Exception) {
                        // Any exception while starting the job shows dialog -1, which finishes the
                        // screen. This includes the failed cast when the printer is an IjPrinter.
                        showDialog(-1)
                    }
                }
            }
            autoPrintText.visibility = View.VISIBLE
        } else {
            autoPrintBox.visibility = View.GONE
            autoPrintBtn.isEnabled = false
            autoPrintText.visibility = View.GONE
        }

        val copiesLayout = findViewById<LinearLayout>(R.id.copy_num_box)!!
        // The copies row opens dialog 5 directly, with no trimming prompt.
        copiesLayout.setOnClickListener {
            showDialog(5)
        }
        (copiesLayout.findViewById<TextView>(R.id.setting_item_text))!!.text = getString(R.string.IDS_LBL_COPIES)
        copiesText = copiesLayout.findViewById<TextView>(R.id.copy_num)!!
        copiesText.text = getString(
            R.string.IDS_MSG_NUMCOPIESCOMBO,
            if (printTarget == 0) {
                printer!!.getImgPrintCopies()
            } else {
                printer!!.getDocPrintCopies()
            }
        )

        settingsList = findViewById<ListView>(R.id.setting_list)!!
        settingsList.overScrollMode = View.OVER_SCROLL_NEVER
        settingsList.requestFocus()
        // Clicks are matched on the row's setting_item_text after one trailing no-break space is
        // removed. Rows without that text view are ignored, and so are labels that match no
        // branch.
        settingsList.setOnItemClickListener { _, view, _, _ ->
            val itemText = view.findViewById<TextView>(R.id.setting_item_text) ?: return@setOnItemClickListener
            val label = itemText.text.toString().replaceFirst(Regex("\\u00A0$"), "")
            when {
                label == getString(R.string.IDS_LBL_PAPERSIZE) ||
                label == getString(R.string.IDS_LBL_PAGE_SIZE2) -> {
                    // With trimmed pages and no earlier paper change, a yes/no prompt about
                    // discarding trimming comes first, and ShowDialogTask gets dialog id 0. Once
                    // paperSizeChanged is set, the dialog opens directly.
                    if (hasTrimmed && !paperSizeChanged) {
                        val msg = getString(R.string.IDS_MSG_DISCARD_TRIMMING)
                        val dialog = DialogUtils.createYesNoDialog(
                            this@IJPrintSettingActivity, msg,
                            ShowDialogTask(this@IJPrintSettingActivity, 0)
                        )
                        dialog.show()
                    } else {
                        showDialog(0)
                    }
                }
                label == getString(R.string.IDS_LBL_MEDIATYPE) -> {
                    showDialog(1)
                }
                label == getString(R.string.IDS_LBL_BORDER) ||
                label == getString(R.string.IDS_LBL_BORDER_ZERO_MARGIN) -> {
                    // The border works the same way as paper size, keyed on borderChanged, and
                    // ShowDialogTask gets id 2.
                    if (hasTrimmed && !borderChanged) {
                        val msg = getString(R.string.IDS_MSG_DISCARD_TRIMMING)
                        val dialog = DialogUtils.createYesNoDialog(
                            this@IJPrintSettingActivity, msg,
                            ShowDialogTask(this@IJPrintSettingActivity, 2)
                        )
                        dialog.show()
                    } else {
                        showDialog(2)
                    }
                }
                label == getString(R.string.IDS_LBL_GRAYSCALE2) -> {
                    showDialog(3)
                }
                label == getString(R.string.IDS_LBL_TWOSIDED_PRINTING3) -> {
                    showDialog(4)
                }
                // The paper source prompt also checks borderChanged, so a border change made
                // earlier skips this prompt as well. ShowDialogTask gets id 7.
                label == getString(R.string.IDS_LBL_PAPERSOURCE) -> {
                    if (hasTrimmed && !borderChanged) {
                        val msg = getString(R.string.IDS_MSG_DISCARD_TRIMMING)
                        val dialog = DialogUtils.createYesNoDialog(
                            this@IJPrintSettingActivity, msg,
                            ShowDialogTask(this@IJPrintSettingActivity, 7)
                        )
                        dialog.show()
                    } else {
                        showDialog(7)
                    }
                }
                label == getString(R.string.IDS_LBL_GAMMA_CORRECTION) -> {
                    showDialog(8)
                }
                label == getString(R.string.IDS_LBL_SHARPNESS) -> {
                    showDialog(9)
                }
                label == getString(R.string.IDS_LBL_BORDERLESSEXTENSION) -> {
                    showDialog(10)
                }
                label == getString(R.string.IDS_MSG_CHANGES_THE_SCALING_SIZE_TO_PRINT) -> {
                    showDialog(11)
                }
            }
        }

        val pcs = printer
        // The auto-setting row exists only for IjCsPrinterExtension printers.
        if (pcs is IjCsPrinterExtension) {
            val autoSettingValue = if (printTarget == 0) {
                pcs.getImgPrintAutoSetting()
            } else {
                pcs.getDocPrintAutoSetting()
            }
            // getBinInfoSetTable decides whether the auto-setting row is offered at all: 2 shows
            // and enables it, and any other value hides and disables it.
            val initialSettingValue = printer!!.getBinInfoSetTable()

            // A checked row leads to disableAutoSetting, after a discard-trimming prompt when
            // pages are trimmed, with PrintSettingCallback receiving the answer. An unchecked row
            // writes auto-setting 1, stores the printer, shows the list and clears the trimming
            // result. ChangeTracker.autoSettingChanged then mirrors the row's state.
            val autoClickListener = View.OnClickListener {
                if (autoSettingItem!!.isChecked) {
                    if (hasTrimmed) {
                        val msg = getString(R.string.IDS_MSG_DISCARD_TRIMMING_AUTO_SETTING)
                        val dialog = DialogUtils.createYesNoDialog(
                            this@IJPrintSettingActivity, msg,
                            PrintSettingCallback(this@IJPrintSettingActivity)
                        )
                        dialog.show()
                    } else {
                        disableAutoSetting()
                    }
                } else {
                    if (printTarget == 0) {
                        printer!!.setImgPrintAutoSetting(1)
                    } else {
                        printer!!.setDocPrintAutoSetting(1)
                    }
                    if (useDirectSave) {
                        printerRepository.connect(printer!!)
                    } else {
                        printerRepository.savePrinter(printer!!)
                    }
                    settingsList.visibility = View.VISIBLE
                    settingsList.isEnabled = true
                    setTrimmingClearResult()
                }
                ChangeTracker.autoSettingChanged = autoSettingItem!!.isChecked
            }

            // The views start empty and are filled only when the setting_auto layout exists, so
            // setChecked below is a no-op without it.
            val autoViews = AutoSettingViews()
            autoViews.layout = null
            autoViews.icon = null
            autoViews.isChecked = false

            val autoLayout = findViewById<LinearLayout>(R.id.setting_auto)
            autoViews.layout = autoLayout
            autoLayout?.let {
                val label = it.findViewById<TextView>(R.id.setting_text)
                autoViews.icon = it.findViewById(R.id.setting_icon)
                label!!.setText(R.string.IDS_LBL_AUTO_SETTING)
                // ToggleClickListener and ToggleAccessibilityDelegate share this AutoSettingViews,
                // so the click handler and accessibility see the same state.
                it.setOnClickListener(ToggleClickListener(autoViews, autoClickListener))
                it.setAccessibilityDelegate(ToggleAccessibilityDelegate(autoViews))
            }
            autoSettingItem = autoViews

            // A stored value of 2 means checked with the list hidden; any other value means
            // unchecked with the list shown.
            if (autoSettingValue == 2) {
                autoViews.setChecked(true)
                settingsList.visibility = View.GONE
                settingsList.isEnabled = false
            } else {
                autoViews.setChecked(false)
                settingsList.visibility = View.VISIBLE
                settingsList.isEnabled = true
            }

            if (initialSettingValue == 2) {
                val autoLayoutView = autoSettingItem!!.layout
                autoLayoutView?.let {
                    it.visibility = View.VISIBLE
                    it.isEnabled = true
                }
            } else {
                val autoLayoutView = autoSettingItem!!.layout
                autoLayoutView?.let {
                    it.visibility = View.GONE
                    it.isEnabled = false
                }
            }

            // Records the initial state so a later change can be compared against it.
            ChangeTracker.autoSettingChanged = autoSettingItem!!.isChecked
        }

        // The first fill of the list, with nothing applied. The three ViewModel streams are then
        // observed with this activity as lifecycle owner.
        refreshSettingsView(false)
        val lifecycle = this
        viewModel!!.submitLiveData.observe(lifecycle, ActivityEventObserver(this, 0))
        viewModel!!.cancelLiveData.observe(lifecycle, CloudInfoObserver(this, 0))
        viewModel!!.resultLiveData.observe(lifecycle, DialogObserver(this, 0))
    }

    /**
     * A managed dialog factory keyed by id. Negative ids and 6 are status and job dialogs, and 0
     * to 11 each edit one setting. A choice dialog returns null when its choice is missing, so
     * nothing appears. Ids not handled here, and 11 for a non-IjCsPrinterExtension printer, return
     * the super result.
     */
    final override fun onCreateDialog(dialogId: Int): Dialog? {
        val dialog = super.onCreateDialog(dialogId)
        var newChoice: IjCsPrinterExtension.PrintSettingChoice

        when (dialogId) {
            -5 -> {
                // A cancelable progress dialog. Cancelling it cancels the job, and dismissing it
                // in any way runs the status handling below.
                val progressDialog = DialogUtils.createProgressDialog(
                    this,
                    getString(R.string.IDS_LBL_CONNECTING2),
                    true
                )
                progressDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface?) {
                        printJob!!.cancel()
                    }
                })
                progressDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        // A negative status first resyncs the direct printer without saving
                        // function settings. Then -4 does nothing more; -1 returns canceled with
                        // parms.NotCommunication and finishes; 1 resyncs with saving and starts
                        // printing; 2 opens cassette dialog 6; -3 opens the paper error; any other
                        // value shows dialog -1.
                        if (printJob!!.status < 0) {
                            syncPrinterSettings(this@IJPrintSettingActivity, false)
                        }
                        val status = printJob!!.status
                        if (status != -4) {
                            when (status) {
                                -3 -> showDialog(-3)
                                -1 -> {
                                    val intent = Intent()
                                    intent.putExtra("parms.NotCommunication", true)
                                    setResult(Activity.RESULT_CANCELED, intent)
                                    finishSettings()
                                }
                                1 -> {
                                    syncPrinterSettings(this@IJPrintSettingActivity, true)
                                    startPrinting(this@IJPrintSettingActivity)
                                }
                                2 -> showDialog(6)
                                else -> showDialog(-1)
                            }
                        }
                    }
                })
                return progressDialog
            }
            -4 -> {
                // Shown when another screen holds the gate. OK cancels the result and finishes.
                return AlertDialogBuilder(this)
                    .setMessage(R.string.IDS_MSG_PRINT_RUNNING)
                    .setPositiveButton(
                        R.string.IDS_LBL_OK,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                setResult(Activity.RESULT_CANCELED, null)
                                finishSettings()
                            }
                        })
                    .create()
            }
            -3 -> {
                // The paper error only logs and informs; the screen stays open.
                AnalyticsLogger.logScreenView("PrintingFailedToSelectPaper")
                return AlertDialogBuilder(this)
                    .setMessage(R.string.IDS_MSG_CANNOT_PRINTING_PAPER_SIZE)
                    .setPositiveButton(R.string.IDS_LBL_OK, EmptyOnClickListener())
                    .create()
            }
            -1 -> {
                // Dismissing this message by any means cancels the result and finishes the screen.
                val getPrinterDialog = DialogUtils.createMessageDialog(
                    this,
                    getString(R.string.IDS_MSG_ERR_PRINT),
                    getString(R.string.IDS_MSG_PRINTER_NOT_SELECTED_REVIEW)
                )
                getPrinterDialog.setOnDismissListener {
                    setResult(Activity.RESULT_CANCELED, null)
                    finishSettings()
                }
                return getPrinterDialog
            }
            0 -> {
                AnalyticsLogger.logScreenView("PrintSettingsPaperSize")
                if (printer is IjCsPrinterExtension) {
                    if (paperSizeSetting == null) return null
                    val names = paperSizeSetting!!.displayNames

                    val paperListener = object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // A changed index marks paperSizeChanged for trimming and
                            // paperSelectionChanged for the scaling check in refreshSettingsView.
                            // Picking the same row again changes neither, but still refreshes and
                            // sets ChangeTracker.paperChanged.
                            if (paperSizeSetting!!.selectedIndex != which) {
                                paperSizeChanged = true
                                setTrimmingClearResult()
                            }
                            if (paperSizeSetting!!.selectedIndex != which) {
                                paperSelectionChanged = true
                            }
                            paperSizeSetting!!.selectedIndex = which
                            dialog!!.cancel()
                            refreshSettingsView(true)
                            ChangeTracker.paperChanged = true
                        }
                    }

                    val paperDialog = AlertDialogBuilder(this)
                        .setSingleChoiceItems(
                            names.toTypedArray(),
                            paperSizeSetting!!.selectedIndex,
                            paperListener
                        )
                        .setNegativeButton(R.string.IDS_LBL_CANCEL, null)
                        .create()

                    paperDialog.listView.overScrollMode = View.OVER_SCROLL_NEVER
                    return paperDialog
                }
                if (sdkPaperSizeSetting == null) return null
                val labels = sdkPaperSizeSetting!!.labels

                val paperListener = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        if (sdkPaperSizeSetting!!.selectedIndex != which) {
                            paperSizeChanged = true
                            setTrimmingClearResult()
                            // paperSizeDirty makes the next refresh run the IjPrinter border
                            // check.
                            paperSizeDirty = true
                        }
                        sdkPaperSizeSetting!!.selectedIndex = which
                        dialog!!.cancel()
                        refreshSettingsView(true)
                    }
                }

                val paperDialog = AlertDialogBuilder(this)
                    .setSingleChoiceItems(
                        labels.toTypedArray(),
                        sdkPaperSizeSetting!!.selectedIndex,
                        paperListener
                    )
                    .setNegativeButton(R.string.IDS_LBL_CANCEL, null)
                    .create()

                paperDialog.listView.overScrollMode = View.OVER_SCROLL_NEVER
                return paperDialog
            }
            1 -> {
                AnalyticsLogger.logScreenView("PrintSettingsMediaType")
                if (mediaTypeSetting == null) return null

                val typeListener = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Media picks always refresh with apply and mark
                        // ChangeTracker.paperChanged, even when the same row is picked.
                        mediaTypeSetting!!.selectedIndex = which
                        dialog!!.cancel()
                        refreshSettingsView(true)
                        ChangeTracker.paperChanged = true
                    }
                }

                val typeDialog = AlertDialogBuilder(this)
                    .setSingleChoiceItems(
                        mediaTypeSetting!!.displayNames.toTypedArray(),
                        mediaTypeSetting!!.selectedIndex,
                        typeListener
                    )
                    .setNegativeButton(R.string.IDS_LBL_CANCEL, null)
                    .create()

                typeDialog.listView.overScrollMode = View.OVER_SCROLL_NEVER
                return typeDialog
            }
            2 -> {
                AnalyticsLogger.logScreenView("PrintSettingsBorder")
                // Returns null only when neither border choice exists. The printer type then
                // decides which choice supplies the list.
                if (borderSetting == null && sdkBorderSetting == null) return null

                if (printer is IjCsPrinterExtension) {
                    newChoice = borderSetting!!

                    val borderListener = object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            borderSetting!!.selectedIndex = which
                            // Border picks always mark borderChanged and clear the trimming
                            // result, even when the same row is picked again.
                            borderChanged = true
                            setTrimmingClearResult()
                            dialog!!.cancel()
                            refreshSettingsView(true)
                        }
                    }

                    return AlertDialogBuilder(this)
                        .setSingleChoiceItems(
                            newChoice.displayNames.toTypedArray(),
                            newChoice.selectedIndex,
                            borderListener
                        )
                        .setNegativeButton(R.string.IDS_LBL_CANCEL, null)
                        .create()
                } else {
                    val sdkChoice = sdkBorderSetting

                    val borderListener = object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            sdkBorderSetting!!.selectedIndex = which
                            borderChanged = true
                            setTrimmingClearResult()
                            dialog!!.cancel()
                            refreshSettingsView(true)
                        }
                    }

                    return AlertDialogBuilder(this)
                        .setSingleChoiceItems(
                            sdkChoice!!.labels.toTypedArray(),
                            sdkChoice.selectedIndex,
                            borderListener
                        )
                        .setNegativeButton(R.string.IDS_LBL_CANCEL, null)
                        .create()
                }
            }
            3 -> {
                AnalyticsLogger.logScreenView("PrintSettingsGlayscale")
                if (colorSetting == null && sdkColorSetting == null) return null

                if (printer is IjCsPrinterExtension) {
                    newChoice = colorSetting!!

                    val colorListener = object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // Color picks only update the index and refresh; trimming and change
                            // flags are left alone.
                            colorSetting!!.selectedIndex = which
                            dialog!!.cancel()
                            refreshSettingsView(true)
                        }
                    }

                    return AlertDialogBuilder(this)
                        .setSingleChoiceItems(
                            newChoice.displayNames.toTypedArray(),
                            newChoice.selectedIndex,
                            colorListener
                        )
                        .setNegativeButton(R.string.IDS_LBL_CANCEL, null)
                        .create()
                } else {
                    val sdkColor = sdkColorSetting

                    val colorListener = object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            sdkColorSetting!!.selectedIndex = which
                            dialog!!.cancel()
                            refreshSettingsView(true)
                        }
                    }

                    return AlertDialogBuilder(this)
                        .setSingleChoiceItems(
                            sdkColor!!.labels.toTypedArray(),
                            sdkColor.selectedIndex,
                            colorListener
                        )
                        .setNegativeButton(R.string.IDS_LBL_CANCEL, null)
                        .create()
                }
            }
            4 -> {
                AnalyticsLogger.logScreenView("PrintSettingsTwoSided")
                if (duplexSetting == null) return null

                val duplexListener = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        duplexSetting!!.selectedIndex = which
                        dialog!!.cancel()
                        refreshSettingsView(true)
                    }
                }

                return AlertDialogBuilder(this)
                    .setSingleChoiceItems(
                        duplexSetting!!.displayNames.toTypedArray(),
                        duplexSetting!!.selectedIndex,
                        duplexListener
                    )
                    .setNegativeButton(R.string.IDS_LBL_CANCEL, null)
                    .create()
            }
            5 -> {
                AnalyticsLogger.logScreenView("PrintSettingsCopies")
                // Rows "1" to "100", where row i stands for i + 1 copies, so a stored count of 5
                // preselects row 4.
                val labels = Array(100) { "" }
                for (i in 0 until labels.size) {
                    labels[i] = (i + 1).toString()
                }

                var currentCopies: Int
                if (printTarget == 0) {
                    currentCopies = printer!!.getImgPrintCopies()
                    // An out-of-range copies value is reset to 1 on the printer and in the
                    // preselected row.
                    if (currentCopies < 1 || currentCopies > 100) {
                        printer!!.setImgPrintCopies(1)
                        currentCopies = 1
                    }
                } else {
                    currentCopies = printer!!.getDocPrintCopies()
                    if (currentCopies < 1 || currentCopies > 100) {
                        printer!!.setDocPrintCopies(1)
                        currentCopies = 1
                    }
                }

                val copiesListener = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Only rows 0 to 99 are written, as which + 1. The refresh then shows the
                        // new count through the copies text.
                        if (which > -1 && which < 100) {
                            if (printTarget == 0) {
                                printer!!.setImgPrintCopies(which + 1)
                            } else {
                                printer!!.setDocPrintCopies(which + 1)
                            }
                        }
                        dialog!!.cancel()
                        refreshSettingsView(true)
                    }
                }

                // The preselected row is currentCopies - 1, which the range reset above keeps
                // between 0 and 99.
                val copiesDialog = AlertDialogBuilder(this)
                    .setSingleChoiceItems(labels, currentCopies - 1, copiesListener)
                    .setNegativeButton(R.string.IDS_LBL_CANCEL, null)
                    .create()

                copiesDialog.listView.overScrollMode = View.OVER_SCROLL_NEVER
                return copiesDialog
            }
            6 -> {
                AnalyticsLogger.logScreenView("PrintingSelectPaper")
                // The cassette information goes through a fragment instead of a managed dialog, so
                // null is returned after showing it.
                val settings = cassetteSettings
                val method = autoSettingMethod
                val cassetteDialog = PrintMediaDialogFragment(settings)
                val args = Bundle()
                args.putString("fragment_tag", "dialog_cassette_information_dialog")
                args.putInt("args_auto_setting_method", method)
                cassetteDialog.arguments = args
                cassetteDialog.show(supportFragmentManager, "dialog_cassette_information_dialog")
                return null
            }
            7 -> {
                AnalyticsLogger.logScreenView("PrintSettingsPaperSource")
                if (sdkInputBinSetting == null) return null

                val sourceListener = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        sdkInputBinSetting!!.selectedIndex = which
                        // The paper source clears the trimming result only when pages are trimmed.
                        // It does not set borderChanged or paperSizeChanged.
                        if (hasTrimmed) {
                            setTrimmingClearResult()
                        }
                        dialog!!.cancel()
                        refreshSettingsView(true)
                    }
                }

                val sourceDialog = AlertDialogBuilder(this)
                    .setSingleChoiceItems(
                        sdkInputBinSetting!!.labels.toTypedArray(),
                        sdkInputBinSetting!!.selectedIndex,
                        sourceListener
                    )
                    .setNegativeButton(R.string.IDS_LBL_CANCEL, null)
                    .create()

                return sourceDialog
            }
            8 -> {
                AnalyticsLogger.logScreenView("PrintSettingsImageCorrection")
                if (imageCorrectionSetting == null) return null

                val imageListener = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        imageCorrectionSetting!!.selectedIndex = which
                        dialog!!.cancel()
                        refreshSettingsView(true)
                    }
                }

                val imageDialog = AlertDialogBuilder(this)
                    .setSingleChoiceItems(
                        imageCorrectionSetting!!.displayNames.toTypedArray(),
                        imageCorrectionSetting!!.selectedIndex,
                        imageListener
                    )
                    .setNegativeButton(R.string.IDS_LBL_CANCEL, null)
                    .create()

                return imageDialog
            }
            9 -> {
                AnalyticsLogger.logScreenView("PrintSettingsSharpness")
                if (sharpnessSetting == null) return null

                val sharpListener = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        sharpnessSetting!!.selectedIndex = which
                        dialog!!.cancel()
                        refreshSettingsView(true)
                    }
                }

                val sharpnessDialog = AlertDialogBuilder(this)
                    .setSingleChoiceItems(
                        sharpnessSetting!!.displayNames.toTypedArray(),
                        sharpnessSetting!!.selectedIndex,
                        sharpListener
                    )
                    .setNegativeButton(R.string.IDS_LBL_CANCEL, null)
                    .create()

                return sharpnessDialog
            }
            10 -> {
                AnalyticsLogger.logScreenView("PrintSettingsBorderlessExtension")
                if (borderlessSetting == null) return null

                val borderlessListener = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        borderlessSetting!!.selectedIndex = which
                        dialog!!.cancel()
                        refreshSettingsView(true)
                    }
                }

                val borderlessDialog = AlertDialogBuilder(this)
                    .setSingleChoiceItems(
                        borderlessSetting!!.displayNames.toTypedArray(),
                        borderlessSetting!!.selectedIndex,
                        borderlessListener
                    )
                    .setNegativeButton(R.string.IDS_LBL_CANCEL, null)
                    .create()

                return borderlessDialog
            }
            11 -> {
                AnalyticsLogger.logScreenView("PrintSettingsPrintScaling")
                // The scaling dialog exists only when printScalingSetting was loaded.
                if (printScalingSetting == null) return null

                // Preselects the printer's current same-size value. A different pick sets
                // printScalingChanged and the new value before refreshSettingsView(true)
                // reconciles paper and border. The dialog is closed after the refresh.
                if (printer is IjCsPrinterExtension) {
                    val newDialog = AlertDialogBuilder(this)
                        .setSingleChoiceItems(
                            printScalingSetting!!.displayNames.toTypedArray(),
                            (printer as IjCsPrinterExtension).getDocSameSize(),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    if (which != (printer as IjCsPrinterExtension).getDocSameSize()) {
                                        printScalingChanged = true
                                        (printer as IjCsPrinterExtension).setDocSameSize(which)
                                    }
                                    refreshSettingsView(true)
                                    dialog!!.cancel()
                                }
                            })
                        .setNegativeButton(R.string.IDS_LBL_CANCEL, null)
                        .create()

                    return newDialog
                }
            }
        }

        return dialog
    }

    /**
     * Handles job messages on the handler's thread. Message 2 dismisses dialog -5, whose dismiss
     * handler then reads the job status. Message 3 copies the connected apparatus name from the
     * direct printer to the manager's other selected printer when both compare equal, then saves
     * it.
     */
    class PrinterMessageCallback(@JvmField val activity: IJPrintSettingActivity) : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                1 -> {
                    activity.showDialog(-5)
                }
                2 -> {
                    try {
                        // Dismissing a dialog that was never shown throws
                        // IllegalArgumentException, which is ignored here.
                        activity.dismissDialog(-5)
                    } catch (e: IllegalArgumentException) {
                    }
                }
                3 -> {
                    val current = activity.printerManager!!.getSelectedPrinter(false)
                    val direct = activity.printerManager!!.getSelectedPrinter(true)
                    if (current != null && direct != null && current == direct) {
                        val name = direct.getConnectedApparatusName()
                        current.setConnectedApparatusName(name)
                        activity.printerRepository.savePrinter(current)
                    }
                }
                else -> {
                    // Any message other than 1, 2 or 3 throws.
                    throw IllegalArgumentException()
                }
            }
            // Returning false reports that the message was not handled.
            return false
        }
    }

    /**
     * No options menu is created in direct-save mode.
     */
    final override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return if (useDirectSave) {
            false
        } else {
            super.onCreateOptionsMenu(menu)
        }
    }

    /**
     * Leaving the screen cancels a running auto-setting job, and its progress dialog then handles
     * the resulting status.
     */
    final override fun onPause() {
        if (printJob != null) {
            printJob!!.cancel()
        }
        super.onPause()
    }

    /**
     * Removing each choice dialog here drops the activity's cached copy, so the next showDialog
     * calls onCreateDialog again with current choices. Ids -5, -4, -3, -1 and 6 are kept cached.
     */
    final override fun onPrepareDialog(dialogId: Int, dialog: Dialog) {
        super.onPrepareDialog(dialogId, dialog)
        when (dialogId) {
            0 -> removeDialog(0)
            1 -> removeDialog(1)
            2 -> removeDialog(2)
            3 -> removeDialog(3)
            4 -> removeDialog(4)
            5 -> removeDialog(5)
            7 -> removeDialog(7)
            8 -> removeDialog(8)
            9 -> removeDialog(9)
            10 -> removeDialog(10)
            11 -> removeDialog(11)
        }
    }

    /**
     * Each return to the screen logs a view and, unless finishing has begun, finishes when
     * isPrinterChanged reports a different printer.
     */
    final override fun onResume() {
        super.onResume()
        AnalyticsLogger.logScreenView("PrintSettings")
        if (finishRequested) return
        if (isPrinterChanged()) {
            finishSettings()
        }
    }

    /**
     * Saves the three flags that onCreate restores over the intent values.
     */
    final override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_HAS_TRIMMED, hasTrimmed)
        outState.putBoolean(KEY_PAPER_SIZE_CHANGED, paperSizeChanged)
        outState.putBoolean(KEY_BORDER_CHANGED, borderChanged)
        super.onSaveInstanceState(outState)
    }

    /**
     * Keys for the saved-state flags, prefixed with the class name.
     */
    companion object {
        private const val KEY_HAS_TRIMMED = "IJPrintSettingActivity.KEY_HAS_TRIMMED"
        private const val KEY_PAPER_SIZE_CHANGED = "IJPrintSettingActivity.KEY_PAPER_SIZE_CHANGED"
        private const val KEY_BORDER_CHANGED = "IJPrintSettingActivity.KEY_BORDER_CHANGED"
        const val INITIAL_INDEX = 0

        /**
         * Releases the gate before launching, so it is free once printing starts. The launch
         * intent is a copy of the launching intent, retargeted to IJPrintingActivity and started
         * for request 1, which onActivityResult answers.
         */
        @JvmStatic
        fun startPrinting(activity: IJPrintSettingActivity) {
            if (activity.isLockHeld) {
                SingleUseGate.release()
                activity.isLockHeld = false
            }
            val srcIntent = activity.getIntent()
            val intent = PrintIntentHelper.copyIntent(srcIntent)
            val printingClass: Class<*> = IJPrintingActivity::class.java
            intent.setClass(activity, printingClass)
            val printParams = PrintIntentHelper.getPrintParams(intent)
            // When trimmed images exist and the paper changed, every page's trimming is turned off
            // and its trimmed copy dropped before the list is passed on.
            if (activity.hasTrimmed && activity.paperSizeChanged) {
                for (image in activity.pageList!!) {
                    image.release()
                    image.trimmed = false
                }
            }
            // The same ImageData objects are passed on, including any borderlessRequired flags set
            // by syncPrinterSettings.
            printParams.items = activity.pageList
            intent.putExtra("params.PRINT", printParams)
            val miscExtra = intent.getParcelableExtra<Parcelable>("params.MISC")
            val miscData = if (miscExtra is JobOptions) miscExtra else JobOptions()
            // Only these four misc fields are written back; the others stay as the launching
            // intent had them.
            miscData.printDate = activity.showBorderOptions
            miscData.colorProfile = activity.miscText
            miscData.watermark = activity.miscFlag
            miscData.outputName = activity.miscLabel
            intent.putExtra("params.MISC", miscData)
            activity.startActivityForResult(intent, 1)
        }

        /**
         * Copies state onto the manager's direct printer after the job. Pages are marked
         * borderlessRequired when the target's media value is 35 or 45, and exceptions in that
         * part are swallowed. For IjCsPrinterExtension, the edited printer is then connected and
         * its copies copied over; with dontForce true, the function settings are saved to the
         * printerv4_tmp preferences.
         */
        @JvmStatic
        fun syncPrinterSettings(activity: IJPrintSettingActivity, dontForce: Boolean) {
            // Without an edited printer or a direct printer nothing is changed.
            if (activity.printer == null) return
            val directPrinter = activity.printerManager!!.getSelectedPrinter(true)
            if (directPrinter == null) return

            val options = directPrinter
            try {
                // Example: with originalPaperSize 4, a document paper size of 4 gives same-size 1
                // and any other value gives 0.
                if (options.getDocPrintPaperSize() == activity.originalPaperSize) {
                    options.setDocSameSize(1)
                } else {
                    options.setDocSameSize(0)
                }
                if (activity.printTarget == 0) {
                    val mediaType = options.getImgPrintMedia()
                    if (mediaType == 35 || mediaType == 45) {
                        var i = 0
                        while (i < activity.pageList!!.size) {
                            activity.pageList!![i].borderlessRequired = true
                            i++
                        }
                    }
                } else if (activity.printTarget != 0) {
                    val docType = options.getDocPrintMedia()
                    if (docType == 35 || docType == 45) {
                        for (i in activity.pageList!!.indices) {
                            activity.pageList!![i].borderlessRequired = true
                        }
                    }
                }
            } catch (e: Exception) {
            }

            // options and directPrinter are the same object, so every change above and below lands
            // on the direct printer.
            val current = activity.printer
            if (current is IjCsPrinterExtension) {
                activity.printerRepository.connect(current)
                if (activity.printTarget == 0) {
                    directPrinter.setImgPrintCopies(activity.printer!!.getImgPrintCopies())
                } else {
                    directPrinter.setDocPrintCopies(activity.printer!!.getDocPrintCopies())
                }
                // Mode 0 of getSharedPreferences is Context.MODE_PRIVATE.
                if (dontForce) {
                    options.saveFunctionSettings(
                        activity.printerManager!!.context
                            .getSharedPreferences("printerv4_tmp", 0)
                    )
                }
            }
        }
    }
}
