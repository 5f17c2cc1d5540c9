/*
 * Builds and refreshes the menu for one printer: a row of up to three main items, a list of
 * further items, an ink-status web view and, for some printers, a Compose CV control area.
 * onCreate takes the selected printer, calls setUpViews, builds the two view models, registers
 * observers and fragment-result listeners, and may start the registration flow from the launching
 * intent. onResume runs one of several startup dialogs or pending flows, or calls
 * connectAndRefresh. The connectAndRefresh callback rebuilds the menu through updatePrinterInfo,
 * handles questionnaire state and reloads the ink status. mPrinter is the state most methods
 * share; it is replaced on create, on resume and by non-null connection results.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import app.agreement.AgreementState
import app.widget.AlertDialogHelper
import app.dialog.AlertDialogBuilder
import app.analytics.AnalyticsLogger
import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import callbacks.CvSettingClickListener
import app.eula.ServiceCallbacks
import app.printer.notify.CertAgreementPrefs
import app.printer.notify.PrinterSettings
import app.printer.notify.ServerUrls
import app.printer2.ConnectionCheckThread
import app.printer2.ConnectionTarget
import app.printer.menu.CvControlArea
import app.ui.binding.PrinterFunctionMenuBinding
import app.di2.PrintSettingModule
import app.di2.SettingsComponent
import app.dialog3.UnregisterViewModel
import app.dialog3.CpcCancelConfirmDialogViewModel
import app.dialog3.CvServiceAgreeDialog
import app.dialog3.DialogUtils
import app.dialog3.MessageDialogFragment
import dialog.ScreenTransitionTracker
import arc.network.ArcSystemUtils
import app.ui.handlers.ActionClickListener
import app.ui.handlers.ActionClickListener2
import app.ui.handlers.PrinterConnectClickListener
import handlers.ConnectIdMessageHandler
import handlers.CpcDeleteClickListener
import handlers.CvClickResultListener
import handlers.CvLearnMoreClickListener
import handlers.CvServiceClickListener
import app.ui.handlers.PrinterMenuClickListener
import app.ui.handlers.MenuPrinterClickListener
import app.ui.handlers.MenuClickListener
import handlers.IkkyuClickListener
import app.ui.handlers.InkInfoClickListener
import app.ui.handlers.InkLowRemoteUiTask
import handlers.InkStatusObserver
import app.ui.handlers.ClickAction
import app.ui.handlers.MenuClickDispatcher
import handlers.NetworkSettingClickListener
import app.webarchive.RemoteUiController
import app.print.intent.PrintIntentHelper
import handlers.OnFirstEvent
import handlers.OnInfoChanged
import handlers.OnSecondEvent
import app.ui.handlers.PrinterFunctionResultCallback
import app.ui.handlers.PrinterMenuWarningTask
import app.ui.handlers.ResultCallbackAction
import app.ui.handlers.ToolbarClickListener
import app.ui.handlers.ViewClickListener
import app.ui.handlers.MultiActionClickListener3
import java.lang.ref.WeakReference
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvCatalogInfoRepositoryImpl
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import function.FunctionResources
import app.compose.util.ComposeUtil
import app.lordatro.MidaNixPreferences
import app.consent.ConsentPrefs
import app.consent.PrefsStoreOne
import printer.Printer
import app.printer.ui.BrowserLauncher
import app.printer.ui.ErrorTrackingWebViewClient
import app.printer.ui.HomeMenuBuilder
import printermenu.ZenleVanMenuHandler
import app.printer.ui.RemoteUiLoader
import app.webarchive.DeviceIconMapper
import printerui.NetworkDiagnosisLauncher
import app.questionnaire.QuestionnaireRejectThread
import app.questionnaire.QuestionnaireSendThread
import app.prefs.AgreementSettings
import app.media.PrinterNameUtil
import app.ui.theme.AppTheme
import usecase.CpcPrinterDeletionChecker
import app.viewmodel2.DualEventViewModel
import app.viewmodel2.MessageViewModel
import app.viewmodel2.PrinterFunctionMenuViewModel
import app.viewmodel2.PrinterFunctionViewModel
import app.viewmodel2.QuestionnaireRejectListener
import app.viewmodel2.QuestionnaireResetListener
import app.viewmodel2.ViewModelFactory
import app.viewmodel2.ViewerViewModelFactory
import app.agreement.AgreementManager
import app.viewmodel2.MidaNixToggleContinuation
import app.viewmodel2.OpenCvSettingContinuation

class PrinterFunctionMenuActivity : PrinterConnectActivity() {

    /**
     * Replaced on every setUpViews call, including on a configuration change, so views looked up
     * through an earlier binding belong to the old layout.
     */
    lateinit var binding: PrinterFunctionMenuBinding
    /**
     * The screen's printer. It is set in onCreate before setUpViews, reset from the repository on
     * resume, and replaced by non-null connection results. Several methods cast it with as
     * PrinterDevice, which throws for other printer types.
     */
    lateinit var mPrinter: Printer

    /**
     * The six main-row views are looked up in setUpViews and filled by setMenuItem;
     * updatePrinterInfo hides all of them before refilling.
     */
    lateinit var mLeftMainMenuIcon: ImageView
    lateinit var mLeftMainMenuTitle: TextView

    lateinit var mCenterMainMenuIcon: ImageView
    lateinit var mCenterMainMenuTitle: TextView

    lateinit var mRightMainMenuIcon: ImageView
    lateinit var mRightMainMenuTitle: TextView

    /**
     * Built in setUpViews around the web view; onConfigurationChanged and inkStatusUpdateCoroutine
     * ask it to reload for mPrinter.
     */
    lateinit var mRemoteUiLoader: RemoteUiLoader
    lateinit var webInfoLayout: LinearLayout

    /**
     * inkInfoUri and webManualUri are null until updatePrinterInfo shows the matching item, and
     * are rebuilt each time it does.
     */
    var inkInfoUri: Uri? = null
    var webManualUri: Uri? = null

    var isFirstLaunch = true
    /**
     * True only when onCreate ran without saved state. onResume reads and clears it, so the
     * support-code dialog can appear only on that first resume.
     */
    var firstResume = false
    /**
     * Set when the support-code, ink-low or MTC dialog is shown; while it is true, onResume does
     * not call connectAndRefresh.
     */
    var errorDialogShown = false
    /**
     * Set after onCreate starts the registration flow; the next onResume clears it and returns
     * early.
     */
    var ikkyuStarted = false
    /**
     * While true, the connectAndRefresh callback stops right after rebuilding the menu and skips
     * the questionnaire, refresh and ink-status steps.
     */
    var ikkyuRegistering = false
    /**
     * Read by the connectAndRefresh callback as a second early-return flag, with the same effect
     * as ikkyuRegistering.
     */
    var pendingRefresh = false
    /**
     * Set in onCreate from the eid notification extra. The next onResume clears it and connects
     * with timeout 7000 before calling onEidLinkClicked.
     */
    var fromEidNotification = false
    /**
     * Set by result 6; like errorDialogShown, it keeps onResume from calling connectAndRefresh.
     */
    var ikkyuDone = false
    /**
     * Taken from KEY_SHOW_CV_AGREEMENT. While true, onResume shows CvServiceAgreeDialog, unless
     * one is already shown, and returns before any other step.
     */
    var showCvAgreement: Boolean = false
    var isMenuEnabled = true
    /**
     * Set when the connection-failed dialog is shown for result 4 or 5. onResume then returns at
     * once, and the next onPause clears the flag without flushing ScreenTransitionTracker.
     */
    var connectFailedShown = false
    var cvServiceAgreementShown = false
    var questionnaireLaunched = false
    /** Set to make the next ink status update load the status page again. */
    var isInkStatusUpdateForced = false
    /** The view that shows the ink status page. */
    val mInkStatusArea: View get() = binding.inkStatus

    /**
     * Created in onCreate through ViewModelFactory. postEvent runs a connection with a callback
     * and timeout, and onDestroy empties its queued _uiState events.
     */
    lateinit var mPrinterFunctionMenuViewModel: PrinterFunctionMenuViewModel
    /**
     * Feeds the Compose CV area, info-change events and browser events; updatePrinterInfo calls
     * launchUpdates and refreshCvTools at the end of each run.
     */
    lateinit var printerFunctionViewModel: PrinterFunctionViewModel
    /**
     * Nullable, but onCreate sets it before observing its two events.
     */
    var dualEventViewModel: DualEventViewModel? = null

    /**
     * Created lazily by the viewModels delegate on first access.
     */
    val connectIdViewModel by viewModels<CpcCancelConfirmDialogViewModel>()
    val cancelViewModel by viewModels<UnregisterViewModel>()

    /**
     * These listeners are built once, when the activity is constructed, and the same instances are
     * reused each time the menu is rebuilt.
     */
    val browserLauncher = BrowserLauncher(this)
    val remoteUiClickListener = ActionClickListener(this, 1)
    val actionClickListener = ClickAction(this, 1)
    val inkInfoClickListener = InkInfoClickListener(this, 0)
    val eidLinkClickListener = MenuPrinterClickListener(this)
    val dialogClickHandler = PrinterMenuClickListener(this, 0)
    val viewModelOpen = MenuClickDispatcher(this, 1)
    val actionClickListener2 = ActionClickListener2(this, 1)
    val networkSettingListener = NetworkSettingClickListener(this, 1)
    val ikkyuListener = IkkyuClickListener(this, 1)
    val connectIdListener = PrinterConnectClickListener(this, 0)
    val paperSettingManualLfListener = ViewClickListener(this, 1)
    /** The paper-setting manual item: the menu's view model opens the printer's load-paper page. */
    val viewClickListener = View.OnClickListener {
        // The cast assumes mPrinter is a PrinterDevice; any other type throws ClassCastException.
        val printer = mPrinter as PrinterDevice
        // loadPaperFormatUrl is filled with the model name, pdrID and OS version, in that order.
        val url = String.format(ServerUrls.loadPaperFormatUrl, PrinterNameUtil.getModelName(printer), printer.pdrID, ServerUrls.osVersion)
        // Appends to the pending events instead of replacing them, so an event queued earlier is
        // kept.
        mPrinterFunctionMenuViewModel._uiState.update {
            it.copy(events = it.events + PrinterFunctionMenuViewModel.UiEvent.LaunchPaperSettingManual(url))
        }
    }
    val cpcDeleteListener = CpcDeleteClickListener(this, 0)
    val cvLearnMoreClickListener = CvLearnMoreClickListener(this, 1)
    val cvSettingClickListener = CvSettingClickListener(this, 3)
    val cvServiceClickListener = CvServiceClickListener(this, 0)
    val errorClickListener = MenuClickListener(this, 0)
    /**
     * Registered during construction, before the activity starts, as the result API requires;
     * results go to PrinterFunctionResultCallback.
     */
    val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PrinterFunctionResultCallback(this))

    /**
     * Shows both views but puts the click listener on the icon only, not on the title.
     */
    private fun setMenuItem(icon: ImageView, title: TextView, iconId: Int, titleId: Int, listener: View.OnClickListener?) {
        icon.setImageResource(iconId)
        title.setText(titleId)
        icon.setOnClickListener(listener)
        icon.visibility = View.VISIBLE
        title.visibility = View.VISIBLE
    }

    /**
     * Uses a fade-out exit animation after the base restart.
     */
    override fun restartToTabs() {
        super.restartToTabs()
        overridePendingTransition(0, R.anim.fade_out)
    }

    /**
     * Acts only on request code 5500 with a non-null array, by calling
     * showPermissionDeniedDialog(true, false); other codes do nothing.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: Array<String?>?) {
        if (requestCode == 5500 && perms != null) {
            showPermissionDeniedDialog(true, false)
        }
    }

    /**
     * Collects the view model's state with lifecycle awareness and passes CvControlArea four
     * actions: references to the private extension functions at the end of this file and
     * openCvSetting.
     */
    @Composable
    fun CvControlAreaRoute(viewModel: PrinterFunctionViewModel) {
        val state by viewModel.uiStateFlow.collectAsStateWithLifecycle()

        CvControlArea(
            state,
            null,
            viewModel::toggleMidaNix,
            viewModel::requestNavigation,
            viewModel::requestDialog,
            viewModel::openCvSetting
        )
    }

    /**
     * Resolves the string resource and delegates to addMenuItem.
     */
    fun addMenuItemFromRes(layout: LinearLayout, menuImgId: Int, @StringRes menuTextId: Int, menuBottonImgId: Int, listener: View.OnClickListener) {
        val menuText = getString(menuTextId)
        addMenuItem(layout, menuImgId, menuText, menuBottonImgId, listener)
    }

    /**
     * Inflates one row and appends it to layout. A negative menuImgId or menuBottonImgId hides
     * that image; for example, -1 gives a row with no icon. Only btnOpen receives listener, and
     * the forward arrow's listener is set to null.
     */
    fun addMenuItem(layout: LinearLayout, menuImgId: Int, menuText: String?, menuBottonImgId: Int, listener: View.OnClickListener) {
        val inflater = this.layoutInflater
        val view = inflater.inflate(R.layout.printer_function_menu_item, null) as ConstraintLayout
        val menuIconImg = view.findViewById<View>(R.id.btnIcon) as ImageView
        if (menuImgId < 0) {
            menuIconImg.visibility = View.GONE
        } else {
            menuIconImg.visibility = View.VISIBLE
            menuIconImg.setImageResource(menuImgId)
        }
        val menuTitle = view.findViewById<View>(R.id.menuTitle) as TextView
        menuTitle.text = menuText
        val menuBottonImg = view.findViewById<View>(R.id.btnForward) as ImageView
        if (menuBottonImgId < 0) {
            menuBottonImg.visibility = View.GONE
        } else {
            menuBottonImg.visibility = View.VISIBLE
            menuBottonImg.setImageResource(menuBottonImgId)
            menuBottonImg.setOnClickListener(null)
        }
        // btnOpen must exist in the item layout, or !! throws.
        view.findViewById<View>(R.id.btnOpen)!!.setOnClickListener(listener)
        layout.addView(view)
        view.isEnabled = true
    }

    /**
     * 表示する機能を設定する
     */
    fun setMainMenuItem(area: Int, iconId: Int, titleId: Int, listener: View.OnClickListener?) {
        // Area 1, 2 and 3 are the left, centre and right slots; any other value throws
        // IllegalArgumentException.
        when (area) {
            1 -> setMenuItem(mLeftMainMenuIcon, mLeftMainMenuTitle, iconId, titleId, listener)
            2 -> setMenuItem(mCenterMainMenuIcon, mCenterMainMenuTitle, iconId, titleId, listener)
            3 -> setMenuItem(mRightMainMenuIcon, mRightMainMenuTitle, iconId, titleId, listener)
            else -> throw IllegalArgumentException("Area Number is illegal value.")
        }
    }

    /**
     * Rebuilds the header, main row and list from mPrinter on each call. It first computes one
     * flag per menu key into insertion-ordered maps, then clears the main row and list and adds
     * one view per true flag, so map order is on-screen order. It ends by asking
     * printerFunctionViewModel to update.
     */
    fun updatePrinterInfo() {
        val iconImage = findViewById<View>(R.id.iconImage) as ImageView
        iconImage.setImageResource(DeviceIconMapper.getDeviceIconRes(mPrinter))

        val modelNameText = findViewById<View>(R.id.modelName) as TextView
        modelNameText.text = mPrinter.modelName
        val infoPrinter = mPrinter
        if (infoPrinter is PrinterDevice) {
            // !! throws NullPointerException when the device has no serial number string; an empty
            // one hides the row.
            val mNum = infoPrinter.productSerialnumber!!
            if (mNum.isNotEmpty()) {
                binding.serialNumberLayout?.visibility = View.VISIBLE
                binding.serialNumber.text = mNum
            } else {
                binding.serialNumberLayout?.visibility = View.GONE
            }
        }

        // pdrId and hriId stay null for printers that are not a PrinterDevice; they feed the
        // web-manual and ink URLs below.
        val modelName = mPrinter.modelName
        var pdrId: String? = null
        var hriId: String? = null
        val idPrinter = mPrinter
        if (idPrinter is PrinterDevice) {
            pdrId = idPrinter.pdrID
            hriId = idPrinter.hriID
        }

        val mainPrinter = mPrinter
        // Main-row order is remote UI, maintenance, web manual.
        val mainMenuList = linkedMapOf<String, Boolean>()
        var isRemoteUi = false
        if (mainPrinter is PrinterDevice) {
            val hasRemoteUi = mainPrinter.hasRemoteUi
            val ipAddress = mainPrinter.ipAddress
            // Remote UI needs hasRemoteUi plus a non-null, non-empty IP address.
            isRemoteUi = hasRemoteUi && ipAddress != null && ipAddress != ""
        }
        mainMenuList["REMOTE_UI"] = isRemoteUi
        // Maintenance shows when getRemoteUiUrlParts(1) returns non-null.
        mainMenuList["MAINTENANCE"] = mainPrinter is PrinterDevice && mainPrinter.getRemoteUiUrlParts(1) != null
        var isWebManual = false
        if (mainPrinter is PrinterDevice) {
            val deviceModelName = mainPrinter.modelName
            val webManualSupport = mainPrinter.webManualSupport
            val devicePdrId = mainPrinter.pdrID
            // Web manual needs a model name, webManualSupport and a non-null, non-empty pdrID.
            isWebManual = deviceModelName != null && webManualSupport && devicePdrId != null && devicePdrId != ""
        }
        mainMenuList["WEB_MANUAL"] = isWebManual

        val menuPrinter = mPrinter
        // List order: subscription, ink info, eid link, ROM agreement, connect ID, cloud
        // registration, network setting, ikkyu, both paper manuals, CPC deletion, ink smudges.
        val menuList = linkedMapOf<String, Boolean>()
        menuList["PRINTER_SUBSCRIPTION"] = HomeMenuBuilder.isZenleVanSupported(menuPrinter)
        var isInkInfo = false
        // Ink info appears only when isImagePrografPrinter is true and the printer has a model
        // name and web manual support.
        if (menuPrinter is PrinterDevice && menuPrinter.isImagePrografPrinter) {
            val lfModelName = menuPrinter.modelName
            val webManualSupport = menuPrinter.webManualSupport
            isInkInfo = lfModelName != null && webManualSupport
        }
        menuList["INK_INFO"] = isInkInfo
        menuList["EID_LINK"] = HomeMenuBuilder.isInkSubscriptionEligible(menuPrinter)
        var isRomAgree = false
        if (menuPrinter is PrinterDevice) {
            val deviceModelName = menuPrinter.modelName
            val selfPliAgreement = menuPrinter.selfPliAgreement
            val pliAgreementType = menuPrinter.pliAgreementType
            // Shown when pliAgreementType is not 0 or selfPliAgreement is not 65535. For example,
            // type 0 with 65535 hides the item, while type 2 with 65535 shows it.
            isRomAgree = deviceModelName != null && (pliAgreementType != 0 || selfPliAgreement != 65535)
        }
        menuList["ROM_AGREE"] = isRomAgree
        menuList["CONNECT_ID"] = HomeMenuBuilder.isServiceRegistrationNeeded(menuPrinter)
        // Cloud registration and connect ID never show together: cloud registration needs
        // isServiceRegistrationNeeded to be false and isEnabledCloudRegistration to be true.
        menuList["CLOUD_REGISTRATION"] = !HomeMenuBuilder.isServiceRegistrationNeeded(menuPrinter) &&
            menuPrinter is PrinterDevice && menuPrinter.isEnabledCloudRegistration
        menuList["NETWORK_SETTING"] = if (menuPrinter is PrinterDevice) menuPrinter.networkSettingsSupport else false
        menuList["IKKYU"] = HomeMenuBuilder.isCreativeParkWebAvailable(menuPrinter)
        // The two paper-manual items split on isImagePrografPrinter. The plain one needs
        // webManualSupport and the flag false; the LF one needs a PrinterDevice with the flag
        // true.
        menuList["PAPER_SETTING_MANUAL"] = menuPrinter is IjCsPrinterExtension &&
            IjCsPrinterExtension.cast(menuPrinter)!!.let { it.webManualSupport && !it.isImagePrografPrinter }
        menuList["PAPER_SETTING_MANUAL_LF"] = menuPrinter is PrinterDevice && menuPrinter.isImagePrografPrinter
        // A new token manager, repository and use case are built on every call for the CPC
        // deletion check; only a Deletable result shows the item.
        val appContext = MyApplication.getAppContext()
        val idTokenManager = RenneRiaTokenManager(appContext)
        val cpcRepository = CpcPrinterRepository(idTokenManager)
        val printerService = SettingsComponent.create(MyApplication.getAppContext()).buildUseCase()
        menuList["DELETE_PRINTER_FROM_CPC"] =
            CpcPrinterDeletionChecker(menuPrinter, cpcRepository, printerService).check() is CpcPrinterDeletionChecker.Result.Deletable
        menuList["REDUCE_INK_SMUDGES"] = if (menuPrinter !is PrinterDevice) false else menuPrinter.reduceInkSmudges

        // printerMenu must exist; all of its children are removed below before the new rows are
        // added.
        val mainLayout = findViewById<LinearLayout>(R.id.printerMenu)!!

        // 初期化
        mLeftMainMenuIcon.visibility = View.GONE
        mLeftMainMenuTitle.visibility = View.GONE
        mCenterMainMenuIcon.visibility = View.GONE
        mCenterMainMenuTitle.visibility = View.GONE
        mRightMainMenuIcon.visibility = View.GONE
        mRightMainMenuTitle.visibility = View.GONE
        mainLayout.removeAllViews()

        // displayCount is the 1-based slot of the next shown main item, so items fill left to
        // right without gaps. For example, if only web manual shows, it lands in slot 1.
        var displayCount = 0
        mainMenuList.forEach { (key, isDisplay) ->
            if (isDisplay) {
                displayCount++
                when (key) {
                    "REMOTE_UI" -> setMainMenuItem(displayCount, R.drawable.fn_button_remote_ui_selector, R.string.str_remote_ui, remoteUiClickListener)
                    "WEB_MANUAL" -> {
                        val lang = ServerUrls.osVersion
                        val encodedModelName = ServerUrls.encodeUrlParam(modelName)
                        // helpUrl takes five arguments in this order: OS version, model, pdrId,
                        // OS version, model. isWebManual has already ensured pdrId is non-empty.
                        webManualUri = Uri.parse(String.format(ServerUrls.helpUrl, lang, encodedModelName, pdrId, lang, encodedModelName))
                        setMainMenuItem(displayCount, R.drawable.fn_button_web_manual_selector, R.string.str_web_manual, actionClickListener)
                    }
                    "MAINTENANCE" -> setMainMenuItem(displayCount, R.drawable.fn_button_maintenance_selector, R.string.maintenance, viewModelOpen)
                    else -> throw IllegalStateException("Illegal function state.")
                }
            }
        }
        // 表示数に応じて区切りを切り替える
        when (displayCount) {
            // Separators: none for 0 or 1 items, the left one only for 2, and both for 3.
            0, 1 -> {
                findViewById<View>(R.id.leftMainMenuToolTip)!!.visibility = View.GONE
                findViewById<View>(R.id.rightMainMenuToolTip)!!.visibility = View.GONE
            }
            2 -> {
                findViewById<View>(R.id.leftMainMenuToolTip)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.rightMainMenuToolTip)!!.visibility = View.GONE
            }
            else -> {
                findViewById<View>(R.id.leftMainMenuToolTip)!!.visibility = View.VISIBLE
                findViewById<View>(R.id.rightMainMenuToolTip)!!.visibility = View.VISIBLE
            }
        }

        menuList.forEach { (key, isDisplay) ->
            if (isDisplay) {
                when (key) {
                    "INK_INFO" -> {
                        val lang = ServerUrls.osVersion
                        val encodedModelName = ServerUrls.encodeUrlParam(modelName)
                        // inkUrl takes six arguments: OS version, model, pdrId, OS version, model,
                        // hriId. This item shows only for a PrinterDevice, the case in which pdrId
                        // and hriId are read from the printer.
                        inkInfoUri = Uri.parse(String.format(
                            ServerUrls.inkUrl,
                            lang, encodedModelName, pdrId, lang, encodedModelName, hriId))
                        addMenuItemFromRes(
                            mainLayout,
                            R.drawable.fn_button_ink_info_selector,
                            R.string.ink_information_display,
                            R.drawable.fn_button_arrow_selector,
                            inkInfoClickListener
                        )
                    }
                    "ROM_AGREE" -> {
                        // The warning icon replaces the default one when pliAgreementType is 2 or
                        // 3.
                        var iconId = R.drawable.fn_button_rom_agree_new_selector
                        val romPrinter = mPrinter
                        if (romPrinter is PrinterDevice) {
                            val agreeType: Int = romPrinter.pliAgreementType
                            if (agreeType == 2 || agreeType == 3) {
                                iconId = R.drawable.fn_button_rom_agree_new_warning_selector
                            }
                        }
                        addMenuItemFromRes(
                            mainLayout,
                            iconId,
                            R.string.ij_set_rom_agree,
                            R.drawable.fn_button_info_selector,
                            dialogClickHandler
                        )
                    }
                    "PRINTER_SUBSCRIPTION" -> {
                        // The title depends on the printer's subscription status, and a new
                        // ZenleVanMenuHandler supplies the listener on each rebuild.
                        addMenuItemFromRes(
                            mainLayout,
                            R.drawable.fn_button_printer_subscription_selector,
                            FunctionResources.getSubscriptionStatusResId(mPrinter),
                            R.drawable.fn_button_arrow_selector,
                            ZenleVanMenuHandler(this).onClickListener
                        )
                    }
                    "CONNECT_ID" -> addMenuItemFromRes(
                        mainLayout,
                        R.drawable.fn_button_connectid_selector,
                        R.string.str_ij_menu_connect_id_regist,
                        R.drawable.fn_button_info_selector,
                        connectIdListener)
                    "EID_LINK" -> addMenuItemFromRes(
                        mainLayout,
                        R.drawable.fn_button_eid_link_selector,
                        R.string.str_eid_link,
                        R.drawable.fn_button_arrow_selector,
                        eidLinkClickListener
                    )
                    "CLOUD_REGISTRATION" -> addMenuItemFromRes(
                        mainLayout,
                        R.drawable.fn_button_cloud_registration_selector,
                        R.string.str_cloud_registration,
                        R.drawable.fn_button_arrow_selector,
                        actionClickListener2)
                    "DELETE_PRINTER_FROM_CPC" -> {
                        // The title is ids_lc_activity_cpc_mainmenu formatted with the CPC service
                        // name.
                        addMenuItem(
                            mainLayout,
                            R.drawable.fn_button_delete_printer_selector,
                            String.format(getString(R.string.ids_lc_activity_cpc_mainmenu), getString(R.string.common_service_name_cpc)),
                            R.drawable.fn_button_info_selector,
                            cpcDeleteListener
                        )
                    }
                    "NETWORK_SETTING" -> addMenuItemFromRes(
                        mainLayout,
                        R.drawable.fn_button_network_setting_selector,
                        R.string.str_common_network_setting_title,
                        R.drawable.fn_button_info_selector,
                        networkSettingListener)
                    "IKKYU" -> {
                        val ikkyuPrinter = mPrinter
                        // -1 marks "no row": the ikkyu row is skipped when the printer is not a
                        // PrinterDevice or its ikkyu level is 0.
                        val resId = if (ikkyuPrinter is PrinterDevice && HomeMenuBuilder.getIkkyuLevel(ikkyuPrinter) != 0) {
                            FunctionResources.getIkkyuResId(ikkyuPrinter)
                        } else {
                            -1
                        }
                        if (resId != -1) {
                            addMenuItemFromRes(
                                mainLayout,
                                R.drawable.fn_button_ikkyu_selector,
                                resId,
                                R.drawable.fn_button_arrow_selector,
                                ikkyuListener)
                        }
                    }
                    "PAPER_SETTING_MANUAL_LF" -> addMenuItemFromRes(
                        mainLayout,
                        R.drawable.fn_button_paper_setting_manual_selector,
                        R.string.str_paper_setting_manual_title_lf,
                        R.drawable.fn_button_arrow_selector,
                        paperSettingManualLfListener
                    )
                    "PAPER_SETTING_MANUAL" -> addMenuItemFromRes(
                        mainLayout,
                        R.drawable.fn_button_paper_setting_manual_selector,
                        R.string.str_paper_setting_manual_title,
                        R.drawable.fn_button_arrow_selector,
                        viewClickListener)
                    "REDUCE_INK_SMUDGES" -> addMenuItemFromRes(
                        mainLayout,
                        R.drawable.fn_button_reduce_ink_smudges_selector,
                        R.string.ij_menu_reduce_ink_smudges,
                        R.drawable.fn_button_info_selector,
                        errorClickListener
                    )
                    else -> throw IllegalStateException("Illegal function state.")
                }
            }
        }

        // Runs after the views are rebuilt, on every call.
        printerFunctionViewModel.launchUpdates()
        printerFunctionViewModel.refreshCvTools()
    }

    /**
     * Hides the ink area when mPrinter is not a PrinterDevice. Otherwise it starts sendInkStatus
     * in the view model's scope with a fresh LiveData and observes that LiveData from this
     * activity. Each call creates a new LiveData and a new observer.
     */
    fun updateInkStatus(printer: Printer) {
        if (mPrinter !is PrinterDevice) {
            binding.inkStatus.visibility = View.GONE
            return
        }

        val uiStateLiveData = MutableLiveData<Any>()
        printerFunctionViewModel.viewModelScope.launch {
            printerFunctionViewModel.sendInkStatus(printer, uiStateLiveData)
        }

        uiStateLiveData.observe(this, InkStatusObserver(this, 0))
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.fade_out)
    }

    /**
     * Resets mPrinter from the repository, then asks the menu view model to connect with the given
     * timeout. In the callback, the menu rebuild and the ink update are launched in
     * lifecycleScope.
     */
    fun connectAndRefresh(timeout: Int) {
        mPrinter = printerRepository.getSelectedPrinter()!!
        val callback = object : PrinterConnectActivity.ConnectionCallback {
            override fun onResult(printer: Printer?) {
                // A null result keeps the current mPrinter, so the menu is still rebuilt from the
                // printer already held.
                if (printer != null) {
                    mPrinter = printer
                }
                lifecycleScope.launch { updatePrinterInfo() }
                // Both flags return here, after the menu rebuild is launched, and skip
                // questionnaire handling, refreshPrinter and the ink update.
                if (ikkyuRegistering) {
                    return
                }
                if (pendingRefresh) {
                    return
                }
                val viewModel = mPrinterFunctionMenuViewModel
                val target = mPrinter
                val service = printerRepository
                // アンケート状態に応じた処理
                if (target is PrinterDevice) {
                    val pliAgreementType = target.pliAgreementType
                    // Questionnaire work happens only when pliAgreementType is 2 or 3,
                    // updateConfigPrintDevice(16) returns true, pliRecordType is 2 and
                    // pliQuestionnaireType is not 1. Because && short-circuits,
                    // updateConfigPrintDevice is called only when the type test passes.
                    if ((pliAgreementType == 2 || pliAgreementType == 3) && target.updateConfigPrintDevice(16)
                        && target.pliRecordType == 2 && target.pliQuestionnaireType != 1
                    ) {
                        val questionnaireState = target.isQuestionnaireState()
                        // State 2 or 3 clears the reject flag and the stored result and saves the
                        // printer; any other value except 1 does nothing. With state 1, a rejected
                        // printer sends the rejection, a stored result is sent, and otherwise
                        // ShowQuestionnaire is queued.
                        if (questionnaireState != 1) {
                            if (questionnaireState == 2 || questionnaireState == 3) {
                                target.setQuestionnaireReject(false)
                                target.setQuestionnaireResult(null)
                                service.savePrinter(target)
                            }
                        } else if (target.isQuestionnaireRejected) {
                            val listener = QuestionnaireRejectListener(target, service)
                            val ipAddress = target.ipAddress
                            val protocolGettingStatus = target.protocolGettingStatus
                            val connectionType = target.connectionType
                            QuestionnaireRejectThread(ipAddress, protocolGettingStatus, connectionType, listener).start()
                        } else if (target.questionnaireResult != null) {
                            val questionnaireResult = target.questionnaireResult!!
                            val listener = QuestionnaireResetListener(target, service)
                            val ipAddress = target.ipAddress
                            // !! throws when the printer has no MAC address.
                            val identifier = target.macAddress!!
                            target.protocolGettingStatus
                            val connectionType = target.connectionType
                            val pliQuestionnaireType = target.pliQuestionnaireType
                            QuestionnaireSendThread(questionnaireResult, ipAddress, identifier, connectionType,
                                pliQuestionnaireType, service, listener).start()
                        } else {
                            viewModel._uiState.update { state ->
                                state.copy(events = state.events + PrinterFunctionMenuViewModel.UiEvent.ShowQuestionnaire(target))
                            }
                        }
                    }
                }
                // Reached for every result, including null, once the early returns are passed.
                printerFunctionViewModel.refreshPrinter(mPrinter)
                lifecycleScope.launch { updateInkStatus(mPrinter) }
            }
        }
        mPrinterFunctionMenuViewModel.postEvent(mPrinter, callback, timeout)
    }

    /**
     * Inflates a fresh binding and reassigns every view field. It runs from onCreate and again on
     * each configuration change, so each call also launches one more collector of uiEvents.
     */
    fun setUpViews() {
        binding = PrinterFunctionMenuBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.setTitle(R.string.printer_function_menu_title)
        setSupportActionBar(toolbar)
        findViewById<View>(R.id.btnBack)!!.setOnClickListener(ToolbarClickListener(this, 0))
        // The printer information area opens the printer's status and network diagnosis.
        findViewById<View>(R.id.iconImage)!!.setOnClickListener(MultiActionClickListener3(this, 0))
        findViewById<View>(R.id.modelName)!!.setOnClickListener(MultiActionClickListener3(this, 0))
        mLeftMainMenuIcon = findViewById(R.id.leftMainMenuIcon)!!
        mLeftMainMenuTitle = findViewById(R.id.leftMainMenuTitle)!!
        mCenterMainMenuIcon = findViewById(R.id.centerMainMenuIcon)!!
        mCenterMainMenuTitle = findViewById(R.id.centerMainMenuTitle)!!
        mRightMainMenuIcon = findViewById(R.id.rightMainMenuIcon)!!
        mRightMainMenuTitle = findViewById(R.id.rightMainMenuTitle)!!
        webInfoLayout = findViewById(R.id.webInfoLayout)!!
        val webView = findViewById<WebView>(R.id.webInfoView)!!
        val certAgreementPrefs = CertAgreementPrefs(MyApplication.getAppContext())
        val inkStatusCallback = InkStatusAreaHider()
        val remoteUiLoader = RemoteUiLoader()
        remoteUiLoader.webView = webView
        remoteUiLoader.controller = certAgreementPrefs
        remoteUiLoader.callback = inkStatusCallback
        // JavaScript is on and the page is scaled to fit the view. The web view's client is an
        // ErrorTrackingWebViewClient given the loader, and the loader's callback is an
        // InkStatusAreaHider, whose onError hides the ink area.
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.setHorizontalScrollbarOverlay(false)
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.webViewClient = ErrorTrackingWebViewClient(remoteUiLoader)
        mRemoteUiLoader = remoteUiLoader

        binding.cvLearnMoreButton.setOnClickListener(cvLearnMoreClickListener)
        binding.cvSettingButton.setOnClickListener(cvSettingClickListener)
        binding.cvServiceButton.setOnClickListener(cvServiceClickListener)

        // CPC対応プリンターのみCV操作エリアを表示する
        val cvControlArea = binding.cvControlArea
        // CV controls are shown only for an IjCsPrinterExtension with cpcSupport 1, and only when
        // the device has no ARC feature.
        if (::mPrinter.isInitialized) {
            // onCreate always sets mPrinter before calling setUpViews; the isInitialized check
            // keeps the area hidden if it were not set.
            val extension = mPrinter as? IjCsPrinterExtension
            if (extension != null
                && !ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())
                && extension.cpcSupport == 1
            ) {
                cvControlArea.visibility = View.VISIBLE
                // The composition is disposed with the view tree's lifecycle, so a layout replaced
                // on rotation releases its old content.
                cvControlArea.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                cvControlArea.setContent {
                    AppTheme {
                        CvControlAreaRoute(printerFunctionViewModel)
                    }
                }
            } else {
                cvControlArea.visibility = View.GONE
            }
        } else {
            cvControlArea.visibility = View.GONE
        }
        // Browser events are collected only while the activity is at least STARTED; collection
        // stops when it is stopped and restarts on the next start.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                printerFunctionViewModel.uiEvents.collect { event -> browserLauncher.launchBrowser(event) }
            }
        }
    }

    /**
     * Records the tap through ComposeUtil.submitWithStatus and AnalyticsLogger, then launches
     * NetworkDiagnosisLauncher with request code 9.
     */
    fun openNetworkDiagnosis() {
        val mServicePerformance = PrinterSettings.getInstance()
        ComposeUtil.submitWithStatus(
            mPrinter, mServicePerformance,
            "ShowPrinterSettingInfo", 1
        )
        AnalyticsLogger.logEventWithPrinter(
            "printer_info_tap",
            mPrinter
        )
        // プリンター設定/ステータス情報/ﾈｯﾄﾜｰｸ診断画面へ遷移する
        NetworkDiagnosisLauncher(printerRepository)
            .launch(
                this,
                9,
                true
            )
    }

    /**
     * Only request codes 3, 4, 5 and 6 are handled; 6 is the code startCloudRegistration uses.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Code 3 needs RESULT_OK, non-null data and an agreed service; without the agreement
            // it logs disagree_with_service. An abp_activity_result of 0 or 2 sets
            // ikkyuRegistering and reconnects with timeout 20000. On success the ABP agreement is
            // checked; a null printer logs resolve_ip and only rebuilds the menu.
            3 -> if (resultCode == RESULT_OK) {
                if (data == null) return
                if (AgreementManager.serviceAgreement != AgreementState.AGREE) {
                    AnalyticsLogger.logEventWithResult("ikkyu_registration_fail", "disagree_with_service")
                    return
                }
                if (data.getIntExtra("abp_activity_result", -1) == 0
                    || data.getIntExtra("abp_activity_result", -1) == 2
                ) {
                    ikkyuRegistering = true
                    val callback = object : PrinterConnectActivity.ConnectionCallback {
                        override fun onResult(printer: Printer?) {
                            if (printer == null) {
                                AnalyticsLogger.logEventWithResult("ikkyu_registration_fail", "resolve_ip")
                                lifecycleScope.launch { updatePrinterInfo() }
                                return
                            }
                            mPrinter = printer
                            mPrinterFunctionMenuViewModel.checkAbpAgreement(printer)
                        }
                    }
                    mPrinterFunctionMenuViewModel.postEvent(mPrinter, callback, 20000)
                    return
                }
            }

            // Codes 4 and 5 are handled the same way. OK records InfraGuideOK. A cancel with
            // pref_connecttion_failed shows the failure dialog tagged web_gs_navigate_dialog and
            // sets connectFailedShown, so the next onResume neither dismisses it nor reconnects.
            4 -> if (resultCode == RESULT_OK) {
                val mServicePerformance = PrinterSettings.getInstance()
                ComposeUtil.submitWithStatus(
                    mPrinter, mServicePerformance,
                    "InfraGuideOK", 1
                )
            } else if (resultCode == RESULT_CANCELED) {
                // 接続失敗時は専用ダイアログを表示する
                if (data != null && data.getBooleanExtra("pref_connecttion_failed", false)) {
                    connectFailedShown = true
                    val dialogFragment =
                        MessageDialogFragment.newInstance(R.string.navigator_fail_to_connect)
                    dialogFragment.show(
                        supportFragmentManager,
                        "web_gs_navigate_dialog"
                    )
                }
            }

            5 -> if (resultCode == RESULT_OK) {
                val mServicePerformance = PrinterSettings.getInstance()
                ComposeUtil.submitWithStatus(
                    mPrinter, mServicePerformance,
                    "InfraGuideOK", 1
                )
            } else if (resultCode == RESULT_CANCELED) {
                // 接続失敗時は専用ダイアログを表示する
                if (data != null && data.getBooleanExtra("pref_connecttion_failed", false)) {
                    connectFailedShown = true
                    val dialogFragment =
                        MessageDialogFragment.newInstance(R.string.navigator_fail_to_connect)
                    dialogFragment.show(
                        supportFragmentManager,
                        "web_gs_navigate_dialog"
                    )
                }
            }

            // Code 6 also sets ikkyuDone, which keeps later resumes from reconnecting, and
            // requests connect ID for a PrinterDevice. Missing data or an agreement other than
            // AGREE returns without changes.
            6 -> if (resultCode == RESULT_OK) {
                if (data == null) return
                if (AgreementManager.serviceAgreement != AgreementState.AGREE) return
                if (data.getIntExtra("abp_activity_result", -1) == 0
                    || data.getIntExtra("abp_activity_result", -1) == 2
                ) {
                    ikkyuDone = true
                    ikkyuRegistering = true
                    val currentPrinter = mPrinter as? PrinterDevice
                    if (currentPrinter != null) {
                        mPrinterFunctionMenuViewModel.requestConnectId(currentPrinter)
                    }
                    return
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The window format is set to 32-bit RGBA once the window is attached.
        this.window.setFormat(PixelFormat.RGBA_8888)
    }

    /**
     * Rebuilds the screen in place. setUpViews must come first, because updatePrinterInfo,
     * updateInkStatus and mRemoteUiLoader use the fields it reassigns.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setUpViews()
        updatePrinterInfo()
        updateInkStatus(mPrinter)
        mRemoteUiLoader.onConnectionResult(mPrinter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // The enter transition is set before super.onCreate runs.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_in_right)
        // Saved state is cleared before super.onCreate, so the base class finds nothing to
        // restore; firstResume is set only on a fresh start.
        if (savedInstanceState != null) {
            savedInstanceState.clear()
        } else {
            firstResume = true
        }
        super.onCreate(savedInstanceState)
        // !! throws when no printer is selected.
        mPrinter = printerRepository.getSelectedPrinter()!!

        setUpViews()

        // Exact, case-sensitive match on eid; a missing extra compares as false.
        if (intent.getStringExtra("KEY_FROM_NOTIFICATION").equals("eid", ignoreCase = false)) {
            fromEidNotification = true
        }

        intent.getBooleanExtra("KEY_SHOW_CV_AGREEMENT", false)
        showCvAgreement = intent.getBooleanExtra("KEY_SHOW_CV_AGREEMENT", false)

        // RESULT_OK is set up front, so the caller sees OK unless a later step changes it.
        setResult(RESULT_OK)

        val device = mPrinter
        if (device is PrinterDevice) {
            val connection = ConnectionTarget(device)
            // The connection-check thread starts only for devices with communicationBarSupport.
            if (device.communicationBarSupport) {
                val thread = ConnectionCheckThread(connection)
                thread.start()
            }
        }

        val useCase = PrintSettingModule.create(this).buildUseCase()

        val mConnectIdDialogViewModel = ViewModelProvider(this)[MessageViewModel::class.java]
        mConnectIdDialogViewModel.messageText.observe(this, Observer(ConnectIdMessageHandler(this, 1)))

        // PrinterFunctionViewModel用の依存関係構築
        val appContext = MyApplication.getAppContext()
        val authProvider = RenneRiaTokenManager(appContext)
        val cpcRepo = CpcPrinterRepository(authProvider)
        val cvRepo = CvCatalogInfoRepositoryImpl(appContext)
        val catalogPrefs = PrefsStoreOne(appContext, "cpc_catalog_version_preference")
        val cpcConsentPrefs = ConsentPrefs(appContext, "cv_agreement_preference")
        val settingsPrefs = AgreementSettings(appContext)
        val toolState = MidaNixPreferences(appContext)
        val registrar = printerRepository

        // The menu view model gets the print-setting use case and the printer repository. The
        // other view model gets the repository, the CPC and catalog repositories, and the tool,
        // catalog, settings and consent stores built above.
        val viewModelFactory = ViewModelFactory(useCase, registrar)
        mPrinterFunctionMenuViewModel = ViewModelProvider(this, viewModelFactory)[PrinterFunctionMenuViewModel::class.java]
        val printerViewModelFactory = ViewerViewModelFactory(printerRepository, cpcRepo, cvRepo, toolState, catalogPrefs, settingsPrefs, cpcConsentPrefs)
        printerFunctionViewModel = ViewModelProvider(this, printerViewModelFactory)[PrinterFunctionViewModel::class.java]

        printerFunctionViewModel.infoChanged.observe(this, Observer(OnInfoChanged(this, 0)))

        // CV規約ダイアログの結果受け取り
        supportFragmentManager.setFragmentResultListener(
            "cv_service_on_click", this,
            CvClickResultListener(this, "cv_service_on_click", null)
        )
        // Only the resume-path listener gets a follow-up action; the click-path listener passes
        // null.
        val onResumeAction = androidx.work.impl.DialogFollowUpAction(this, 2)
        supportFragmentManager.setFragmentResultListener(
            "cv_service_on_resume", this,
            CvClickResultListener(this, "cv_service_on_resume", onResumeAction)
        )

        dualEventViewModel = ViewModelProvider(this)[DualEventViewModel::class.java]
        dualEventViewModel!!.firstEvent.observe(this, Observer(OnFirstEvent(this, 0)))
        dualEventViewModel!!.secondEvent.observe(this, Observer(OnSecondEvent(this, 0)))
        // The view models' events (dialogs, connections, pages) are handled while the screen is started.
        lifecycleScope.launch { UiStateHandlingCoroutine(this@PrinterFunctionMenuActivity).invoke() }

        val intent = intent
        if (intent != null) {
            val data = intent.data
            // For a hierarchical URI with the registration scheme, one of two things happens. If
            // the registration is unavailable, dialog 6 is shown. Otherwise the referrer and query
            // extras are stored and the referrer decides the next step.
            if (data != null && data.isHierarchical) {
                val scheme = data.scheme.toString()
                if ("canonij1serviceregistration" == scheme) {
                    if (!HomeMenuBuilder.isCreativeParkWebAvailable(mPrinter)) {
                        showDialog(6)
                    } else {
                        // A missing ikkyuReferrer extra gives -1, which falls through to dialog 6.
                        mPrinterFunctionMenuViewModel.resultMode = intent.getIntExtra("ikkyu.ikkyuReferrer", -1)
                        mPrinterFunctionMenuViewModel.ikkyuUrlSuffix = intent.getStringExtra("ikkyu.ikkyuQuery")

                        when (mPrinterFunctionMenuViewModel.resultMode) {
                            0, 1 -> {
                                AnalyticsLogger.logEventWithPrinter("ikkyu_registration_start_scheme", mPrinter)
                                // Referrer 0 or 1 starts checkConnectionAndRun with code 5 and
                                // sets ikkyuStarted; the cast throws when mPrinter is not a
                                // PrinterDevice.
                                checkConnectionAndRun(mPrinter as PrinterDevice, ServiceCallbacks(this@PrinterFunctionMenuActivity), 5, true, false)
                                ikkyuStarted = true
                            }
                            else -> {
                                showDialog(6)
                            }
                        }
                    }
                }
            } else if (intent.getBooleanExtra("REQUEST_START_IKKYU", false)) {
                // Without such a URI, REQUEST_START_IKKYU = true starts the same connection check
                // directly.
                checkConnectionAndRun(mPrinter as PrinterDevice, ServiceCallbacks(this@PrinterFunctionMenuActivity), 5, true, false)
                ikkyuStarted = true
            }
        }
    }

    /**
     * Builds the managed dialogs shown through showDialog: 1 is a progress dialog, and 4 to 7 are
     * OK-only messages. Any other id depends on super returning non-null, or !! throws.
     */
    override fun onCreateDialog(id: Int): Dialog {
        var dialog: Dialog? = super.onCreateDialog(id)

        when (id) {
            1 -> {
                val progressDialog = AlertDialogHelper(this)
                dialog = progressDialog
                progressDialog.setMessage(getString(R.string.ijs_ts_verifying_printer))
                // A progress dialog with isIndeterminate set to false.
                progressDialog.isIndeterminate = false
            }
            4 -> dialog = AlertDialogBuilder(this).setMessage(R.string.ikkyu_unregisterable_printer)
                .setPositiveButton(R.string.ok, null).create()
            5 -> dialog = AlertDialogBuilder(this).setMessage(R.string.ikkyu_userid_changed)
                .setPositiveButton(R.string.ok, null).create()
            6 -> dialog = AlertDialogBuilder(this).setMessage(R.string.ikkyu_already_registered_printer)
                .setPositiveButton(R.string.ok, null).create()
            7 -> dialog = AlertDialogBuilder(this).setMessage(R.string.ikkyu_login_error)
                .setPositiveButton(R.string.ok, null).create()
        }
        return dialog!!
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means no options menu is shown.
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Queued events may hold callbacks into this screen: they go with it.
        mPrinterFunctionMenuViewModel._uiState.update { it.copy(events = emptyList()) }
    }

    override fun onPause() {
        super.onPause()

        // After the failure dialog is shown, the first pause clears the flag and skips the
        // flushes.
        if (connectFailedShown) {
            connectFailedShown = false
            return
        }

        // Every other pause flushes each ScreenTransitionTracker queue.
        ScreenTransitionTracker.flushMenuEvents()
        ScreenTransitionTracker.flushCvEvents()
        ScreenTransitionTracker.flushInkEvents()
        ScreenTransitionTracker.flushServiceEvents()
        ScreenTransitionTracker.flushSettingEvents()
    }

    override fun onPrepareDialog(id: Int, dialog: Dialog) {
        super.onPrepareDialog(id, dialog)
    }

    /**
     * Each branch below returns, so one resume runs at most one of these: the agreement dialog,
     * the ikkyu skip, the eid flow, a startup dialog or a reconnect.
     */
    override fun onResume() {
        super.onResume()
        if (connectFailedShown) {
            return
        }

        // 接続失敗ダイアログを閉じる
        val dialogFragment = supportFragmentManager.findFragmentByTag("web_gs_navigate_dialog")
        // Only a DialogFragment with the failure tag is dismissed.
        if (dialogFragment is DialogFragment) {
            dialogFragment.dismissAllowingStateLoss()
        }

        AnalyticsLogger.logScreenView("PrinterSettings")

        // If the selected printer changed, the screen closes instead of rebuilding.
        if (isPrinterChanged()) {
            finish()
            return
        }
        // updatePrinterInfo runs before all the branches below, so the menu is rebuilt on every
        // resume that gets this far.
        mPrinter = printerRepository.getSelectedPrinter()!!
        updatePrinterInfo()

        if (showCvAgreement) {
            val frag = "dialog_cv_service_agree"
            // 既に表示中なら多重表示しない
            if (supportFragmentManager.findFragmentByTag(frag) != null) return
            // The dialog is given cv_service_on_resume as its argument, which is the key of the
            // listener registered in onCreate with a follow-up action.
            CvServiceAgreeDialog().apply {
                arguments = bundleOf(
                    "cv_service_agree_dialog" to "cv_service_on_resume"
                )
            }.show(supportFragmentManager, frag)
            return
        }
        // One-shot skip on the first resume after the registration flow started.
        if (ikkyuStarted) {
            ikkyuStarted = false
            return
        }
        if (fromEidNotification) {
            fromEidNotification = false
            // Connects with timeout 7000; the callback always calls onEidLinkClicked, also for a
            // null result, and then keeps the current mPrinter.
            mPrinterFunctionMenuViewModel.postEvent(
                mPrinter, object : PrinterConnectActivity.ConnectionCallback {
                    override fun onResult(printer: Printer?) {
                        if (printer != null) {
                            mPrinter = printer
                        }
                        lifecycleScope.launch { updatePrinterInfo() }
                        mPrinterFunctionMenuViewModel.onEidLinkClicked(mPrinter)
                    }
                }, 7000
            )
            return
        }
        val current = mPrinter
        if (current is PrinterDevice) {
            // extra.SkipErrorDialogOnFirstResume = true skips the support-code and MTC dialogs but
            // not the ink-low one.
            val disableStartupWarning =
                intent.getBooleanExtra("extra.SkipErrorDialogOnFirstResume", false)
            val supportCode = intent.getStringExtra("extra.PrinterSupportCode")

            if (!disableStartupWarning) {
                // firstResume is cleared on the first resume that gets here, whether or not the
                // dialog appears.
                val wasFirstResume = firstResume
                firstResume = false
                // サポートコード付きエラーで起動した初回のみサポート情報を表示する
                if (supportCode != null && "" != supportCode
                    && intent.getIntExtra("extra.isPrinterErrorWarning", 1) == 2
                    && wasFirstResume
                ) {
                    // The weak reference is created and read in the same call, so get() yields
                    // this activity here.
                    val mActivity: WeakReference<PrinterFunctionMenuActivity> = WeakReference(this)
                    val activity: PrinterFunctionMenuActivity = mActivity.get() ?: return
                    val productID = PrinterNameUtil.getModelName(activity.mPrinter)
                    val pdrID = (activity.mPrinter as PrinterDevice).pdrID
                    // errorUrl takes seven arguments: OS version, model, pdrID, OS version, model,
                    // pdrID, support code.
                    val urlTmp = String.format(
                        ServerUrls.errorUrl,
                        ServerUrls.osVersion, productID, pdrID, ServerUrls.osVersion, productID, pdrID, supportCode
                    )
                    val uri = Uri.parse(urlTmp)
                    val resultActivity = mActivity.get()
                    if (resultActivity != null) {
                        resultActivity.errorDialogShown = true
                        val caption = resultActivity.getString(R.string.err_msg_title)
                        val message =
                            resultActivity.getString(R.string.err_msg_sup_info_message, supportCode)

                        // After trimIndent, the message is the caption, a newline, then the
                        // message.
                        val msg = """
                    $caption
                    $message
                    """.trimIndent()
                        // Yes opens the support URL through browserLauncher; No only closes the
                        // dialog.
                        AlertDialogBuilder(resultActivity).setMessage(msg).setPositiveButton(R.string.common_yes) { _, _ ->
                            resultActivity.browserLauncher.launchBrowser(uri) }.setNegativeButton(R.string.common_no, null).show()
                    }
                    // Returns in either case, so no connection is made on this resume.
                    return
                }
            }

            val target = mPrinter as PrinterDevice

            // The ink-low dialog needs warning extra 3 and no printer already stored in
            // ServerUrls.currentPrinter. Storing the target before showing the dialog means
            // the shared value lets it appear once, across screen instances.
            val isRunning = intent.getIntExtra("extra.isPrinterErrorWarning", 1) == 3 && ServerUrls.currentPrinter == null

            if (isRunning) ServerUrls.currentPrinter = target
            if (isRunning) {
                // Setting errorDialogShown also keeps later resumes of this instance from calling
                // connectAndRefresh.
                errorDialogShown = true
                val mServicePerformance = PrinterSettings.getInstance()
                ComposeUtil.submitWithStatus(
                    mPrinter, mServicePerformance,
                    "ShowDialogWithInkLow", 1
                )
                // InkLowRemoteUiTask is the action for the dialog's yes answer.
                DialogUtils.createYesNoDialog(
                    this, getString(R.string.ij_ip_unknown_error_title),
                    InkLowRemoteUiTask(this)
                ).show()
            } else {
                if (!disableStartupWarning) {
                    val mtcTarget = mPrinter as PrinterDevice
                    // Same one-shot rule for the MTC warning, with extra value 4 and
                    // ServerUrls.selectedPrinter.
                    val isMtcWarning =
                        intent.getIntExtra("extra.isPrinterErrorWarning", 1) == 4 && ServerUrls.selectedPrinter == null
                    if (isMtcWarning) {
                        ServerUrls.selectedPrinter = mtcTarget
                    }
                    if (isMtcWarning) {
                        errorDialogShown = true
                        val mServicePerformance = PrinterSettings.getInstance()
                        ComposeUtil.submitWithStatus(
                            mPrinter,
                            mServicePerformance,
                            "ShowMTCWarningDialog",
                            1
                        )
                        DialogUtils.createYesNoDialog(
                            this,
                            getString(R.string.lc_warn_mtc_no_support_message),
                            PrinterMenuWarningTask(this)
                        ).show()
                        // Unlike the ink-low path, the MTC path returns at once.
                        return
                    }
                }
                // With no dialog shown and no registration done, the printer is reconnected. Two
                // cases skip it: a Wi-Fi AP that changed on handover and differs from the
                // connected one, or a view model that is already refreshing.
                if (!errorDialogShown && !ikkyuDone) {
                    val device = mPrinter
                    if (device is PrinterDevice && device.isWifiApChangedOnHandover
                        && !device.isSameAsConnectedAP(MyApplication.getAppContext())
                    ) {
                        // 接続先APが異なる場合は接続しない
                        return
                    }
                    if (printerFunctionViewModel.isRefreshing()) {
                        return
                    }
                    // 7000 is the timeout passed through to postEvent.
                    connectAndRefresh(7000)
                }
            }
        } else if (!errorDialogShown && !ikkyuDone) {
            // Printers that are not a PrinterDevice skip all startup dialogs and reconnect under
            // the same AP condition, without the refreshing check.
            val device = mPrinter
            if (device is PrinterDevice && device.isWifiApChangedOnHandover
                && !device.isSameAsConnectedAP(MyApplication.getAppContext())
            ) {
                // 接続先APが異なる場合は接続しない
            } else {
                connectAndRefresh(7000)
            }
        }
    }

    private fun showDialogCoroutine() {
        // Shows managed dialog 7, the login-error message.
        showDialog(7)
    }

    private fun refreshCoroutine() {
        // Same as refreshMenu: rebuilds the menu from mPrinter.
        refreshMenu()
    }

    /**
     * Reloads the ink status page once per setting of isInkStatusUpdateForced, then clears the
     * flag.
     */
    private fun inkStatusUpdateCoroutine() {
        if (isInkStatusUpdateForced) {
            mRemoteUiLoader.onConnectionResult(mPrinter)
            isInkStatusUpdateForced = false
        }
    }

    private fun printerResolveCoroutine() {
        onPrinterResolved(mPrinter)
    }

    /**
     * The callback held by RemoteUiLoader. hideInkStatusArea reads the activity's current binding,
     * so after a rebuild it hides the new layout's area.
     */
    inner class InkStatusAreaHider {
        val host get() = this@PrinterFunctionMenuActivity

        fun hideInkStatusArea() {
            binding.inkStatus.visibility = View.GONE
        }

        /** The status page failed to load: the area stays hidden. */
        fun onError() = hideInkStatusArea()
    }

    /**
     * Alias for updatePrinterInfo.
     */
    fun refreshMenu() = updatePrinterInfo()

    /** Takes printer as the screen's printer and rebuilds the menu. */
    fun onPrinterResolved(printer: Printer) {
        mPrinter = printer
        updatePrinterInfo()
    }

    /** Remote UI item, once the printer answered: opens the printer's remote UI. */
    fun proceed() {
        // Does nothing for printers that are not a PrinterDevice. It passes URL part index 0,
        // while the maintenance flag checks index 1.
        val device = mPrinter as? PrinterDevice ?: return
        val controller = RemoteUiController(printerRepository)
        controller.activity = this
        controller.printer = device
        controller.postConnectionResult(device.getRemoteUiUrlParts(0), true)
    }

    /**
     * Connects to printer for a queued StartResolveIpAddress; callback gets the printer, or null.
     * False when printer is no network device and nothing was started.
     */
    fun startConnectThread(printer: Printer, callback: PrinterConnectActivity.ConnectionCallback, timeout: Int): Boolean {
        // Returns true after handing the device and callback to the base class's connectPrinter.
        val device = printer as? PrinterDevice ?: return false
        connectPrinter(device, callback)
        return true
    }

    /** The printer information area: opens the printer's status and network diagnosis. */
    fun handleMenuClick() = openNetworkDiagnosis()

    /** Cloud registration item: once the printer answered, the registration runs in AbpActivity (result 6). */
    fun startCloudRegistration() {
        val device = mPrinter as? PrinterDevice ?: return
        // checkConnectionAndRun with code 4 runs the block. The block records the tap, then starts
        // AbpActivity with request code 6 on an intent from copyIntent that carries the ABP
        // situation and launch extras.
        checkConnectionAndRun(device, {
            ComposeUtil.submitWithStatus(mPrinter, PrinterSettings.getInstance(), "ShowPrinterSettingCloudRegister", 1)
            AnalyticsLogger.logEventWithPrinter("printer_cloud_register_tap", mPrinter)
            val intent = PrintIntentHelper.copyIntent(intent)
            intent.setClass(this, AbpActivity::class.java)
            intent.putExtra("ABP_SITUATION", "ABP_PP_NOT_UPDATE")
            intent.putExtra("ABP_LAUNCH", "ABP_EXECUTING_FUNCTION_CLOUD")
            // onActivityResult handles the code-6 result.
            startActivityForResult(intent, 6)
        }, 4, true, false)
    }

}

// Starts the CV tool toggle in the view model's scope.
private fun PrinterFunctionViewModel.toggleMidaNix(enabled: Boolean) {
    // Launched in viewModelScope, so it is cancelled when the view model is cleared.
    viewModelScope.launch { MidaNixToggleContinuation(this@toggleMidaNix, enabled).run() }
}

// Queues a navigation event on the UI state.
private fun PrinterFunctionViewModel.requestNavigation() {
    // Appends the event and keeps the ones already queued.
    uiState.update { it.copy(events = it.events + PrinterFunctionViewModel.UiEvent.OpenAboutWebInfoPrintPage) }
}

// Queues a dialog event on the UI state.
private fun PrinterFunctionViewModel.requestDialog() {
    // Appends the event and keeps the ones already queued.
    uiState.update { it.copy(events = it.events + PrinterFunctionViewModel.UiEvent.OpenAboutMidaNixPage) }
}

// Opens the CV setting when the agreement was given for this printer, otherwise asks for the agreement.
internal fun PrinterFunctionViewModel.openCvSetting() {
    // The agreement is stored per printer under cv_agreement_ plus its MAC address in private mode
    // (0). Both that flag and an AGREE service agreement are needed to open the setting. A
    // selected printer that is not an IjCsPrinterExtension does nothing.
    val context = MyApplication.getAppContext()
    val sharedPreferences = context.getSharedPreferences("cv_agreement_preference", 0)
    val printer = printerManagerService.getSelectedPrinter()
    if (printer is IjCsPrinterExtension) {
        val isAgreed = AgreementManager.serviceAgreement == AgreementState.AGREE
        if (sharedPreferences.getBoolean("cv_agreement_" + printer.macAddress, false) && isAgreed) {
            viewModelScope.launch { OpenCvSettingContinuation(printer, this@openCvSetting).run() }
        } else {
            uiState.update { it.copy(events = it.events + PrinterFunctionViewModel.UiEvent.ShowCvServiceAgreement) }
        }
    }
}
