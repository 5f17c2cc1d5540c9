/*
 * Coordinates the function buttons of a toolbar activity: scanning, PDF camera capture, web links,
 * Connect ID setup and launching a companion app. On the activity's onCreate it fetches two
 * activity-scoped view models and attaches the Ppcl and Connect ID observers once; onPause clears
 * the pending request and cancels the view model job; onDestroy stops any AdditionalUpdater.
 * Scanning on a network printer runs a save-directory check, IP tracking of the device and a
 * device property update. When an AdditionalUpdater reports back, its result is posted to the main
 * thread as an AdditionalUpdateTask. Dialogs are found and dismissed by fragment tag, mainly
 * "dialog" and "connecting_dialog", which several flows share.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import adapter.RepositoryAdapter

import agreement.AgreementManager
import agreement.ConnectIdAgreementChecker

import app.dialog.AlertDialogBuilder

import analytics.AnalyticsEvent
import analytics.NotificationStore
import analytics.ScreenTracker

import buttons.DialogButtons

import cache.CacheDirs

import callback.BaseFragmentCallbackStub

import capture.CaptureParams

import common.AlertRunnable
import app.printer.select2.BaseDialogFragment
import common.ScanStatusTimerTask
import common.SelectFragmentRunnable

import connectionstore.ConnectionRepository

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity

import dialogevent.DialogEventGate

import directory.DirectoryDeletedDialogFragment
import directory.SelectDirectoryDialogFragment
import directory.SelectDirectoryDialogViewModel

import feature.DeviceFeatures

import intent.ToolbarIntentFactory

import java.util.Timer

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil
import jp.co.fenrovex.android.cnml.common.CNMLUtil
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceSSEConsentState
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AgreeROMInfoActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.BaseActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.BaseTabActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScannerMainActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.SelectFragment
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponseDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

import kotlin.jvm.internal.Ref

import listener.ActivityLaunchHelper
import listener.ConnectIdConfigObserver
import listener.ConnectionRunnable
import listener.DeviceUpdateReceiver
import listener.FunctionItemClickListener
import listener.NegativeButtonListener
import listener.PpclDeviceObserver
import listener.PpclErrorObserver
import listener.PpclFlagObserver
import listener.PpclResultObserver
import listener.PpclStatusObserver
import listener.PrinterCapabilityCallback

import logevent.LogEvents

import logger.EventLogger

import loggerbuilder.EventLoggerBuilder

import manualstore.ManualPrinterRepository

import printer.Printer

import navigation.Navigator

import oip.NetworkDevice

import printer.PrinterDevice
import printer.PrinterInfoLoader

import printerstore.PrinterRepository

import repository.PrinterCallbackHolder

import scan.ScanSession

import storage.IntentHelper

import tracking.AnalyticsTracker

import updater.AdditionalUpdater

import viewmodel.ConnectionViewModel
import viewmodel.PpclProcessingViewModel

import wifi.WifiState

/**
 * Implements AdditionalUpdateListener so that additionalUpdaterFinishNotify receives the outcome
 * of mIconSideUpdater.
 */
class FunctionItemClickHandler(
    val mToolbarActivity: BaseActivity,
) : AdditionalUpdater.AdditionalUpdateListener {

    /**
     * Stays null until observeDirectoryDialogs first runs from one of the directory dialogs.
     */
    var mSelectDirectoryDialogViewModel: SelectDirectoryDialogViewModel? = null

    /**
     * Assigned only in the lifecycle onCreate callback, so reading it earlier, for example from
     * startConnectIdFlow or onPause, throws UninitializedPropertyAccessException.
     */
    lateinit var mPpclProcessingViewModel: PpclProcessingViewModel

    lateinit var mGetConfigForConnectIdViewModel: ConnectionViewModel

    /**
     * Cleared in additionalUpdaterFinishNotify once the updater reports, and stopped and cleared
     * in onDestroy.
     */
    var mIconSideUpdater: AdditionalUpdater? = null

    /**
     * Set to true by ConnectIdAgreementAction just before it may start an agreement request.
     */
    var mConnectIdProcessing = false

    /**
     * Held so that showErrorDialog and dismissAlert can close the current error dialog before
     * anything else is shown.
     */
    var mAlertDialog: AlertDialog? = null

    init {
        mToolbarActivity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // Both view models are scoped to the activity, so another handler on the same
                // activity gets the same instances; the hasObservers checks below leave the first
                // attached observers in place and add no duplicates.
                mPpclProcessingViewModel = ViewModelProvider(mToolbarActivity).get(PpclProcessingViewModel::class.java)
                mGetConfigForConnectIdViewModel = ViewModelProvider(mToolbarActivity).get(ConnectionViewModel::class.java)

                // Register each observer only once
                if (!mPpclProcessingViewModel.resultLiveData.hasObservers()) {
                    mPpclProcessingViewModel.resultLiveData.observe(mToolbarActivity, PpclResultObserver(this@FunctionItemClickHandler))
                }
                if (!mPpclProcessingViewModel.statusLiveData.hasObservers()) {
                    mPpclProcessingViewModel.statusLiveData.observe(mToolbarActivity, PpclStatusObserver(this@FunctionItemClickHandler))
                }
                if (!mPpclProcessingViewModel.errorLiveData.hasObservers()) {
                    mPpclProcessingViewModel.errorLiveData.observe(mToolbarActivity, PpclErrorObserver(this@FunctionItemClickHandler))
                }
                if (!mPpclProcessingViewModel.flagLiveData.hasObservers()) {
                    mPpclProcessingViewModel.flagLiveData.observe(mToolbarActivity, PpclFlagObserver(this@FunctionItemClickHandler))
                }
                if (!mPpclProcessingViewModel.deviceLiveData.hasObservers()) {
                    mPpclProcessingViewModel.deviceLiveData.observe(mToolbarActivity, PpclDeviceObserver(this@FunctionItemClickHandler))
                }
                if (!mGetConfigForConnectIdViewModel.configLiveData.hasObservers()) {
                    // The config and error streams share ConnectIdConfigObserver and are told
                    // apart only by the 0 and 1 argument.
                    mGetConfigForConnectIdViewModel.configLiveData.observe(mToolbarActivity, ConnectIdConfigObserver(this@FunctionItemClickHandler, 0))
                }
                if (!mGetConfigForConnectIdViewModel.errorLiveData.hasObservers()) {
                    mGetConfigForConnectIdViewModel.errorLiveData.observe(mToolbarActivity, ConnectIdConfigObserver(this@FunctionItemClickHandler, 1))
                }
                super.onCreate(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                // Stops the updater and drops the reference together with the activity.
                mIconSideUpdater?.stop()
                mIconSideUpdater = null
            }

            override fun onPause(owner: LifecycleOwner) {
                // Posting null replaces any pending request value; job is nullable, so cancel is
                // skipped when no job was stored.
                val viewModel = mPpclProcessingViewModel
                viewModel.requestLiveData.postValue(null)
                viewModel.job?.cancel()
                super.onPause(owner)
            }
        })
    }

    /**
     * Groups the printer-info, manually registered printer and connection repositories; it is
     * passed to startConnect in startConnectIdFlow.
     */
    val mConnectIdRepository = PrinterCallbackHolder(
        RepositoryAdapter(PrinterRepository(PrinterInfoLoader(MyApplication.getAppContext()))),
        RepositoryAdapter(ManualPrinterRepository()),
        RepositoryAdapter(ConnectionRepository(mToolbarActivity))
    )

    /**
     * Loaded once when the handler is constructed, so a printer chosen later is not seen through
     * this field; the scan flow reloads the printer separately for analytics.
     */
    val mPrinter: Printer? = PrinterInfoLoader(mToolbarActivity).loadPrinter()

    val mAnalytics: EventLogger = EventLoggerBuilder(mToolbarActivity.application).build()

    /**
     * Request code given to the directory picker: 106 after a scan tap, 107 when PDF capture
     * starts, and -1 until either runs.
     */
    var mRequestCode = -1

    /**
     * Starts at 2; ConnectIdAgreementAction sets it to 3 before starting agreement type 3.
     */
    var mAgreementType = 2

    // 同意情報取得制御部
    val mDeviceConnector: AgreementManager = AgreementManager()

    // ConnectID有効化印刷同意取得後のコールバック
    val mDeviceConnectCallback: AgreementManager.AgreementCallback = object : AgreementManager.AgreementCallback {
        // Results that arrive while the activity is finishing are dropped without resetting the
        // connector.
        override fun onResult(resultCode: Int) {
            if (mToolbarActivity.isFinishing) {
                return
            }
            // runOnUiThread runs the runnable at once on the UI thread but only queues it from
            // other threads, so reset() may run before the runnable does.
            mToolbarActivity.runOnUiThread(androidx.core.content.res.a_2(resultCode, this))
            mDeviceConnector.reset()
        }

        // Closes the connecting dialog first, then the error dialog; any exception thrown while
        // dismissing is swallowed.
        fun dismissAlert() {
            try {
                // Dismiss connecting dialog
                dismissConnectingDialog()

                // Dismiss existing alert dialog.
                mAlertDialog?.dismiss()
                mAlertDialog = null

            } catch (e: Exception) {
            }
        }
    }

    /**
     * Does nothing unless mPrinter is a PrinterDevice or NetworkDevice, null included; otherwise
     * it starts ConnectionRunnable with 0 on a new plain thread.
     */
    fun startBackgroundTask() {
        val p = mPrinter
        if (p !is PrinterDevice && p !is NetworkDevice) {
            return
        }
        val ppclConnThread = Thread(ConnectionRunnable(this, 0))
        ppclConnThread.start()
    }

    /**
     * It detaches this listener and forgets the updater before posting, so the finished updater is
     * not referenced again. The outcome is then posted to the main looper so that alerts and
     * dialogs are touched only there.
     */
    override fun additionalUpdaterFinishNotify(
        sender: AdditionalUpdater?,
        device: CNMLDevice,
        result: Int,
        timeout: Int
    ) {
        CNMLACmnLog.outObjectMethod(3, this, "additionalUpdaterFinishNotify")

        mIconSideUpdater?.let {
            it.listener = null
            mIconSideUpdater = null
        }

        // Execute in UI thread to display/hide alerts etc.
        val uiHandler = Handler(Looper.getMainLooper())
        uiHandler.post(AdditionalUpdateTask(device, this, result))
    }

    /**
     * Instance form of showAlertOnUiThread; both hand an AlertRunnable to runOnUiThread.
     */
    fun showAlert(tag: String?, resourceId: Int) {
        mToolbarActivity.runOnUiThread(AlertRunnable(this, tag, resourceId))
    }

    /**
     * Returns the SelectFragment only when the activity is a BaseTabActivity and that fragment is
     * the nav host's primary navigation fragment; every other case gives null, which callers must
     * allow for.
     */
    fun findSelectFragment(activity: BaseActivity): SelectFragment? {
        if (activity is BaseTabActivity) {
            val navHostFragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)
            val childFrag = navHostFragment?.childFragmentManager
            val primaryNavFragment = childFrag?.primaryNavigationFragment
            if (primaryNavFragment is SelectFragment) {
                return primaryNavFragment
            }
        }
        return null
    }

    inner class DialogCallback : BaseFragmentCallbackStub(), DialogEventGate.OnDialogEventGateListener {
        /**
         * Ignores its tag and alertDialog arguments and dismisses whatever fragment is tagged
         * "dialog".
         */
        override fun dismissDialogFragment(tag: String, alertDialog: AlertDialog) {
            val df = mToolbarActivity.supportFragmentManager.findFragmentByTag("dialog")
            if (df is DialogFragment) {
                df.dismissAllowingStateLoss()
            }
        }

        /**
         * The first run is immediate, then it repeats every 10000 ms (10 s). A second call while
         * the fragment already has a timer schedules nothing more.
         */
        override fun startScanTimer(tag: String, time: Int) {
            val selectFragment = findSelectFragment(mToolbarActivity)
            if (selectFragment != null && selectFragment.pollingTimer == null) {
                selectFragment.pollingTimer = Timer()
                selectFragment.pollingTimer?.schedule(ScanStatusTimerTask(selectFragment), 0L, 10000L)
            }
        }
    }

    /**
     * The consent state starts as UNKNOWN inside a Ref.ObjectRef, a mutable box. The box is given
     * to the worker thread together with a main-looper handler and this handler.
     */
    fun startConsentStateCheck() {
        val consentState = Ref.ObjectRef<CNMLDeviceSSEConsentState>().apply { element = CNMLDeviceSSEConsentState.UNKNOWN }
        val uiHandler = Handler(Looper.getMainLooper())

        val consentThread = Thread(com.google.firebase.messaging.a_2(uiHandler, this, consentState))

        consentThread.start()
    }

    /**
     * Only NetworkDevice printers are tracked. ScanSession is reset before the tracking receiver
     * is registered.
     */
    fun startDeviceTracking() {
        val p = mPrinter
        if (p !is NetworkDevice) {
            return
        }

        val device = p.device
        ScanSession.INSTANCE.reset()

        val receiver = object : CNMLDeviceManager.TrackingReceiverInterface {
            override fun deviceTrackingFinishNotify(
                deviceManager: CNMLDeviceManager?,
                i: Int,
                list: List<CNMLDevice>?
            ) {
                // When i is 2 the callback returns at once, without signalling the fragment,
                // alerting or updating.
                if (i == 2) {
                    return
                }

                // The SelectFragment is signalled with 2 on the main thread before the tracking
                // outcome is examined.
                val selectFragment = findSelectFragment(mToolbarActivity)
                if (selectFragment != null) {
                    Handler(Looper.getMainLooper()).post(SelectFragmentRunnable(selectFragment, 2))
                }

                val deviceRef = (mPrinter as NetworkDevice).device
                // If the printer's own device is in the returned list, this is handled as a
                // tracking failure: the no-connection alert is shown and no update is started.
                if (list != null && list.contains(deviceRef)) {
                    CNMLACmnLog.outObjectInfo(3, this, "deviceTrackingFinishNotify", "[通信エラー]IP追従失敗.")
                    showAlertOnUiThread(this@FunctionItemClickHandler, "NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection)
                    return
                }

                // Execute device update
                CNMLACmnLog.outObjectMethod(3, this@FunctionItemClickHandler, "executeUpdateDevice")
                val pp = mPrinter
                if (pp is NetworkDevice) {
                    val dev = pp.device
                    // The receiver is set before update is called, so it is in place when the
                    // update for the listed keys runs.
                    dev.setUpdateReceiver(DeviceUpdateReceiver(this@FunctionItemClickHandler, 0))
                    val updateKeys = arrayListOf(
                        "DeviceName",
                        "MFPStatusCode",
                        "WebDAVScanSupportType",
                        "DocumentFeederSupportType",
                        "FirmMainName",
                        "FirmMainVersion",
                        "FirmControllerPlatformName",
                        "FirmControllerPlatformVersion"
                    )
                    val r = dev.update(updateKeys)
                    // A nonzero return means the update did not start, and the no-connection alert
                    // is shown through runOnUiThread.
                    if (r != 0) {
                        CNMLACmnLog.outObjectInfo(3, this@FunctionItemClickHandler, "executeUpdateDevice", "[通信エラー]デバイス更新処理開始失敗.")
                        mToolbarActivity.runOnUiThread(AlertRunnable(this@FunctionItemClickHandler, "NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection))
                    }
                }
            }

            override fun deviceTrackingNotify(deviceManager: CNMLDeviceManager?, cnmlDevice: CNMLDevice) {
            }
        }

        // The receiver is registered before trackingDevices is called, and the list holds only the
        // printer's device. A nonzero return shows the scan-not-supported alert and dismisses
        // "dialog".
        CNMLDeviceManager.setTrackingReceiver(receiver)
        val deviceList = ArrayList<CNMLDevice>()
        deviceList.add(device)
        val r = CNMLDeviceManager.trackingDevices(deviceList)
        if (r != 0) {
            showAlert("SCAN_ALERT_TAG", R.string.ms_ScanNotSupported)
            val df = mToolbarActivity.supportFragmentManager.findFragmentByTag("dialog")
            if (df is DialogFragment) {
                df.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Used by showConnectingDialog and dismissAlert; it does nothing when no "connecting_dialog"
     * fragment exists.
     */
    fun dismissConnectingDialog() {
        val df = mToolbarActivity.supportFragmentManager.findFragmentByTag("connecting_dialog")
        if (df is DialogFragment) {
            df.dismissAllowingStateLoss()
        }
    }

    fun startPdfCapture() {
        // Set before any directory dialog can open, so a picker launched from here reports under
        // 107.
        mRequestCode = 107

        var pdfFilePath: String? = null
        if (DeviceFeatures.isScopedStorageAvailable()) {
            val sharedPref = mToolbarActivity.getSharedPreferences("directory_for_scan", Context.MODE_PRIVATE)
            val directory = sharedPref.getString("directory_for_scan.uri", null)
            if (directory == null) {
                showSelectDirectoryDialog()
                return
            }

            val uri = Uri.parse(directory)
            val outputDir = DocumentFile.fromTreeUri(MyApplication.getAppContext(), uri)
            // Probe for write access: a file is created and deleted at once. A null from
            // createFile sets isDeleted and leads to the deleted-directory dialog. The tree
            // DocumentFile is asserted non-null.
            val tmpFile = outputDir!!.createFile("text/plain", "scan___temporary___file")
            val isDeleted = if (tmpFile == null) {
                true
            } else {
                tmpFile.delete()
                false
            }

            if (isDeleted) {
                showDirectoryDeletedDialog()
                return
            }

            // Under scoped storage only non-network printers get a path, shaped
            // <tempDir>/<dateString>.pdf; a network printer passes a null path to CaptureParams.
            val p = mPrinter
            if (p !is NetworkDevice) {
                pdfFilePath = CacheDirs.tempDir + "/" + CNMLUtil.dateString() + ".pdf"
            }
        } else {
            // Without scoped storage the PDF always goes to <externalDir>/<dateString>.pdf,
            // whatever the printer type.
            pdfFilePath = CacheDirs.externalDir + "/" + CNMLUtil.dateString() + ".pdf"
        }

        val nextFragment = Navigator.NextFragment.CAMERA_APP
        val params = CaptureParams(null, pdfFilePath)
        val intent = ToolbarIntentFactory.create(mToolbarActivity, "toolbarActivity.intent")
        intent.setClass(mToolbarActivity, MainActivity::class.java)
        intent.putExtra("next_fragment", nextFragment)
        intent.putExtra("next_fragment_bundle", params)
        mToolbarActivity.startActivity(intent)
        mAnalytics.log(LogEvents.CAMERA_APP)
    }

    fun openCustomTab(url: String) {
        val builder = CustomTabsIntent.Builder()
        val intent = builder.setShowTitle(true)
                .setToolbarColor(ContextCompat.getColor(mToolbarActivity, R.color.color47))
                .build()

        // open Chrome explicitly
        intent.intent.setPackage("com.android.chrome")
        intent.launchUrl (mToolbarActivity, Uri.parse(url))
    }

    /**
     *
     * @param url the URL address
     * @param afterURL name passed to the trackers
     * @param startTag activity start tag
     */
    fun openUrl(url: String, afterURL: String?, startTag: String?) {
        // try opening Chrome custom tab first
        try {
            openCustomTab(url)
            // Screen and URL tracking happen only after the custom tab opened.
            ScreenTracker.trackScreen(afterURL)
            AnalyticsTracker.trackUrl(afterURL)
            return
        } catch (e: ActivityNotFoundException) {
            // fall back to default browser
        }

        // Fall back to default browser
        try {
            // Reached only when the custom tab failed; this path does no tracking and passes
            // startTag to the launch helper.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            mToolbarActivity.startActivityWithHelper(intent, ActivityLaunchHelper(), startTag)
        } catch (e: ActivityNotFoundException) {
            // When no activity can view the URL at all, an ActivityNotFoundDialog is shown under
            // the shared "dialog" tag.
            val newFragment: DialogFragment = BaseActivity.ActivityNotFoundDialog()
            newFragment.show(mToolbarActivity.supportFragmentManager, "dialog")
        }

    }

    /**
     * Open a URL with extraQuery attached in a Custom Tab. If Custom Tab cannot be opened, fallback to browser without it.
     *
     * @param url         the URL address
     * @param afterURL    activity start tag for the fallback browser
     * @param extraQuery  the query string attached to url for the Custom Tab
     */
    fun openUrlWithFallback(url: String, afterURL: String?, extraQuery: String) {
        // try opening Chrome custom tab first
        try {
            // extraQuery is appended only for the custom tab: url + extraQuery is opened, or url
            // alone when extraQuery is empty.
            if (extraQuery.isNotEmpty()) {
                openCustomTab(url + extraQuery)
            } else {
                openCustomTab(url)
            }
            return
        } catch (e: ActivityNotFoundException) {
            // fall back to default browser
        }

        try {
            // The browser fallback gets the bare url without extraQuery, and afterURL serves as
            // the start tag.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            mToolbarActivity.startActivityWithHelper(intent, ActivityLaunchHelper(), afterURL)
        } catch (e: ActivityNotFoundException) {
            val newFragment: DialogFragment = BaseActivity.ActivityNotFoundDialog()
            newFragment.show(mToolbarActivity.supportFragmentManager, "dialog")
        }
    }
    /**
     * Attaches each directory observer only once per view model. A positive answer opens the
     * system tree picker limited to local content, and a deleted signal shows
     * SelectDirectoryDialogFragment created with true.
     */
    fun observeDirectoryDialogs() {
        val provider = ViewModelProvider(mToolbarActivity)
        mSelectDirectoryDialogViewModel = provider.get(SelectDirectoryDialogViewModel::class.java)

        if (!mSelectDirectoryDialogViewModel!!.positiveLiveData.hasObservers()) {
            mSelectDirectoryDialogViewModel!!.positiveLiveData.observe(
                mToolbarActivity,
                Observer<Boolean> {
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                    // mRequestCode is read when the answer arrives, so the result goes back under
                    // the code set by the most recent flow (106 or 107).
                    mToolbarActivity.startActivityForResult(intent, mRequestCode)
                }
            )
        }

        if (!mSelectDirectoryDialogViewModel!!.deletedLiveData.hasObservers()) {
            mSelectDirectoryDialogViewModel!!.deletedLiveData.observe(
                mToolbarActivity,
                Observer<Void> {
                    val fm = mToolbarActivity.supportFragmentManager
                    SelectDirectoryDialogFragment.newInstance(true).show(fm, "select_directory_dialog")
                }
            )
        }
    }

    fun showConnectingDialog() {
        // Dismissing first keeps at most one dialog under the "connecting_dialog" tag.
        dismissConnectingDialog()

        val fm = mToolbarActivity.supportFragmentManager
        ConnectingDialogFragment().show(fm, "connecting_dialog")
    }

    fun showDirectoryDeletedDialog() {
        val fm = mToolbarActivity.supportFragmentManager
        DirectoryDeletedDialogFragment().show(fm, "directory_deleted_dialog")
        // Called after showing so that the dialog's answers reach the directory observers.
        observeDirectoryDialogs()
    }
    class ConnectingDialogFragment : BaseDialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The dialog built by super is not returned; a ProgressDialog is returned instead,
            // whose message is formatted with 1 as its argument.
            super.onCreateDialog(savedInstanceState)

            val msg = getString(R.string.notify_user_estimated_waiting_time, 1)
            return ProgressDialog(context).apply {
                setMessage(msg)
            }
        }
    }
    /**
     * Show the error dialog
     * @param msgId the id of error string
     */
    fun showErrorDialog(msgId: Int) {
        // The previous error dialog is closed first, so mAlertDialog holds at most one shown
        // dialog.
        mAlertDialog?.dismiss()
        mAlertDialog = AlertDialogBuilder(mToolbarActivity)
                .setTitle(null)
                .setMessage(msgId)
                .setPositiveButton(R.string.n7_18_ok, null)
                .create()
        mAlertDialog?.show()
    }

    /**
     * Show Alert dialog if there is no valid browser app on the device.
     *
     * @param context The context containing Resources
     */
    fun showBrowserError(context: Context) {
        AlertDialogBuilder(context)
            .setMessage(R.string.n22_21_msg_cant_open_web_browser)
            .setPositiveButton(R.string.n7_18_ok, null)
            .show()
    }

    /**
     * Opens a plain ACTION_VIEW without a custom tab. If nothing handles it, the browser-error
     * alert is shown rather than the ActivityNotFoundDialog used by openUrl.
     */
    fun launchBrowser(url: String?) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            mToolbarActivity.startActivityWithHelper(intent, ActivityLaunchHelper(), "LaunchBrowser")
        } catch (ex: ActivityNotFoundException) {
            showBrowserError(mToolbarActivity)
        }
    }

    /**
     * Shows the dialog for selecting the directory.
     */
    fun showSelectDirectoryDialog() {
        val fm = mToolbarActivity.supportFragmentManager
        SelectDirectoryDialogFragment.newInstance(false).show(fm, "select_directory_dialog")
        observeDirectoryDialogs()
    }

    fun startConnectIdFlow() {
        // Returns silently unless mPrinter is a PrinterDevice. The gates are: agreed leads to the
        // connecting dialog and background task; offline leads to the offline error; an agreement
        // state other than 1 leads to AgreeROMInfoActivity with request code 6; otherwise
        // startConnect runs with ConnectIdAgreementAction.
        val printer = mPrinter as? PrinterDevice ?: return
        val agreementState = mPpclProcessingViewModel.let {
            // The checker is stored on the view model before isAgreed is asked, and a null checker
            // counts as not agreed.
            it.connectIdChecker = ConnectIdAgreementChecker(printer)
            it.connectIdChecker?.isAgreed() ?: false
        }
        if (agreementState) {
            showConnectingDialog()
            startBackgroundTask()
            return
        }
        val isOnline = NotificationStore.isOnline(mToolbarActivity.applicationContext)
        if (!isOnline) {
            showErrorDialog(R.string.n104_5_2_member_services_err_offline)
            return
        }
        val agreementIntState = AnalyticsEvent.getInstance().getAgreementState()
        if (agreementIntState != 1) {
            val intent = ToolbarIntentFactory.create(mToolbarActivity, "toolbarActivity.intent")
            intent.setClass(mToolbarActivity, AgreeROMInfoActivity::class.java)
            intent.putExtra("from.touch", true)
            intent.putExtra("from.connect.id.process", true)
            intent.putExtra("from.cloud.button", true)
            mToolbarActivity.startActivityForResult(intent, 6)
            return
        }
        mGetConfigForConnectIdViewModel.startConnect(printer, mConnectIdRepository, ConnectIdAgreementAction(printer, this))
    }

    fun checkPrinterCapability(printer: PrinterDevice?) {
        // printernullの場合は、、以後の処理を実施しない
        printer ?: return
        // Only IjCsPrinterExtension printers can qualify. Example: mqtt_connection [0xFFFF, 5] or
        // [5, 0xFFFF] gives false and [1, 2] gives true. A parse error or an array with fewer than
        // two entries is caught and gives false. Even when true, a pdrID of "7" makes the result
        // false.
        val isAOA = if (printer is IjCsPrinterExtension) {
            // *valueが定値(0xFFFF):AoA非対応とする
            val hasMqttConnection = try {
                val capDevice = CLSSCapabilityResponseDevice(printer.xmlCapDevice)
                val arrValues = capDevice.mqtt_connection

                if (arrValues[0] == 0xFFFF) {
                    false
                } else arrValues[1] != 0xFFFF
            } catch (e: Exception) {
                false
            }

            // PDR_IDが7の場合、AoA非サポート機として扱う
            hasMqttConnection && "7" != printer.pdrID
        } else {
            false
        }

        // AoA printers enter the Connect ID flow and skip the capability request; the others are
        // tracked as not supported and then request capability with PrinterCapabilityCallback
        // using 1.
        if (isAOA) {
            startConnectIdFlow()
            return
        } else {
            // Non-AoA tracking
            AnalyticsTracker.trackPrinterEvent(printer, "not_support", "not_support_aoa")
        }

        mToolbarActivity.requestCapability(printer,
                PrinterCapabilityCallback(this, printer, 1))
    }

    /**
     * Launches the external app by its custom action and logs the installed event. If the launch
     * throws ActivityNotFoundException, the not-installed event is logged, then a dialog is shown
     * whose yes button is wired through DialogButtons with 3 and whose no button uses
     * NegativeButtonListener.
     */
    fun launchNengajoApp() {
        try {
            val intent = Intent("jp.co.fenrovex_mj.pixushagaki.VIEW")
            mToolbarActivity.startActivityWithHelper(intent, ActivityLaunchHelper(), "LaunchNenga")

            val ae = AnalyticsEvent.getInstance()
            ae.addEvent("ShowMoreNengajoInstalled", AnalyticsEvent.getTrimmedModelName(mPrinter), 1)
            ae.send()

        } catch (ex: ActivityNotFoundException) {
            // Ask the user to install the app providing this function
            val dialog = DialogButtons.setPositiveButton(this, 3,
                    AlertDialogBuilder(mToolbarActivity)
                    .setTitle(null)
                    .setMessage(mToolbarActivity.getString(R.string.n107_3_install_oip_app_for_func)),
                    R.string.n69_28_yes)
                    .setNegativeButton(R.string.n69_29_no, NegativeButtonListener.INSTANCE)
                    .create()


            val ae = AnalyticsEvent.getInstance()
            ae.addEvent("ShowMoreNengajoNotInstalled", AnalyticsEvent.getTrimmedModelName(mPrinter), 1)
            ae.send()

            dialog.show()
        }
    }


    /**
     * One FunctionItemClickListener per index from 0 through 17, each bound to this handler; index
     * 8 is declared after the scan listener.
     */
    val mFunctionClickListener0 = FunctionItemClickListener(this, 0)
    val mFunctionClickListener9 = FunctionItemClickListener(this, 9)
    val mFunctionClickListener10 = FunctionItemClickListener(this, 10)
    val mFunctionClickListener11 = FunctionItemClickListener(this, 11)
    val mFunctionClickListener12 = FunctionItemClickListener(this, 12)
    val mFunctionClickListener13 = FunctionItemClickListener(this, 13)
    val mFunctionClickListener14 = FunctionItemClickListener(this, 14)
    val mFunctionClickListener15 = FunctionItemClickListener(this, 15)
    val mFunctionClickListener16 = FunctionItemClickListener(this, 16)
    val mFunctionClickListener17 = FunctionItemClickListener(this, 17)
    val mFunctionClickListener1 = FunctionItemClickListener(this, 1)
    val mFunctionClickListener2 = FunctionItemClickListener(this, 2)
    val mFunctionClickListener3 = FunctionItemClickListener(this, 3)
    val mFunctionClickListener4 = FunctionItemClickListener(this, 4)
    val mFunctionClickListener5 = FunctionItemClickListener(this, 5)
    val mFunctionClickListener6 = FunctionItemClickListener(this, 6)
    val mFunctionClickListener7 = FunctionItemClickListener(this, 7)
    /**
     * Sets request code 106 so a directory picker launched from a scan tap reports under it. The
     * tap is tracked before any checks run.
     */
    val mScanButtonClickListener = View.OnClickListener {
        mRequestCode = 106

        // Tracking
        AnalyticsTracker.trackEvent("scan_button_tap", mPrinter)

        val p = mPrinter
        if (p is NetworkDevice) {
            if (mToolbarActivity.supportFragmentManager.findFragmentByTag("dialog") == null) {
                mToolbarActivity.runOnUiThread(androidx.activity.c_2(mToolbarActivity))
            }

            val cnmlDevice = p.device
            // A manually registered device or a scanSupportType other than "1" gets the
            // scan-not-supported alert; an empty connected SSID gets the no-connection alert.
            if (cnmlDevice.isManuallyRegister() || "1" != cnmlDevice.scanSupportType) {
                showAlertOnUiThread(this@FunctionItemClickHandler, "SCAN_ALERT_TAG", R.string.ms_ScanNotSupported)
            } else {
                if (CNMLJCmnUtil.isEmpty(WifiState.getConnectedSsid())) {
                    // Showing an alert as there is no connection to printer.
                    CNMLACmnLog.outObjectInfo(3, this, "onClick", "[通信エラー]スキャンボタンのタップ.")
                    showAlertOnUiThread(this@FunctionItemClickHandler, "NO_CONNECTION_ALERT_TAG", R.string.ms_DeviceStatus_NoConnection)

                } else {
                    val selectFragment = findSelectFragment(mToolbarActivity)
                    // Device polling stops before tracking starts; with no SelectFragment found,
                    // this step is skipped.
                    selectFragment?.stopPollingDevice()

                    // Launch Scan device tracking
                    if (Build.VERSION.SDK_INT > 28) {
                        val sharedPref = mToolbarActivity.getSharedPreferences("directory_for_scan", Context.MODE_PRIVATE)
                        val directory = sharedPref.getString("directory_for_scan.uri", null)
                        if (directory == null) {
                            showSelectDirectoryDialog()
                            val df = mToolbarActivity.supportFragmentManager.findFragmentByTag("dialog")
                            if (df is DialogFragment) {
                                df.dismissAllowingStateLoss()
                            }
                            return@OnClickListener
                        }

                        val uri = Uri.parse(directory)
                        val outputDir = DocumentFile.fromTreeUri(MyApplication.getAppContext(), uri)
                        val tmpFile = outputDir!!.createFile("text/plain", "scan___temporary___file")
                        val isDeleted = if (tmpFile == null) {
                            true
                        } else {
                            tmpFile.delete()
                            false
                        }
                        if (isDeleted) {
                            showDirectoryDeletedDialog()
                            val df = mToolbarActivity.supportFragmentManager.findFragmentByTag("dialog")
                            if (df is DialogFragment) {
                                df.dismissAllowingStateLoss()
                            }
                            return@OnClickListener
                        }
                    }
                    startDeviceTracking()
                }
            }
        } else {
            // At API 28 or lower no save directory is needed, and the lambda is called right away
            // to open ScannerMainActivity.
            if (Build.VERSION.SDK_INT <= 28) {
                val launchScanApp = {
                    // PrinterName
                    val model = PrinterInfoLoader(MyApplication.getAppContext()).loadPrinter()
                    val prName = AnalyticsEvent.getTrimmedModelName(model)

                    // Tracking
                    AnalyticsEvent.getInstance().run {
                        addEvent("ShowTopScan", prName, 1)
                        send()
                    }

                    // Launch "Canon Scan" app.
                    val intent = ToolbarIntentFactory.create(mToolbarActivity, "toolbarActivity.intent")
                    intent.setClass(mToolbarActivity, ScannerMainActivity::class.java)
                    mToolbarActivity.startActivity(intent)
                }

                launchScanApp()
            } else {
                val sharedPref = mToolbarActivity.getSharedPreferences("directory_for_scan", Context.MODE_PRIVATE)
                val directory = sharedPref.getString("directory_for_scan.uri", null)
                if (directory == null) {
                    showSelectDirectoryDialog()
                    return@OnClickListener
                }

                // Printers other than network ones use IntentHelper.isDirectoryDeleted here
                // instead of the probe-file check.
                if (IntentHelper.isDirectoryDeleted(directory)) {
                    showDirectoryDeletedDialog()
                    return@OnClickListener
                } else {
                    // PrinterName
                    val printer = PrinterInfoLoader(MyApplication.getAppContext()).loadPrinter()
                    val prName = AnalyticsEvent.getTrimmedModelName(printer)

                    // Tracking
                    AnalyticsEvent.getInstance().run {
                        addEvent("ShowTopScan", prName, 1)
                        send()
                    }

                    // Launch "Canon Scan" app.
                    val intent = ToolbarIntentFactory.create(mToolbarActivity, "toolbarActivity.intent")
                    intent.setClass(mToolbarActivity, ScannerMainActivity::class.java)
                    mToolbarActivity.startActivity(intent)
                }
            }
        }
    }

    val mFunctionClickListener8 = FunctionItemClickListener(this, 8)

    companion object {
        // JvmStatic lets Java callers invoke it on the class; it hands an AlertRunnable for the
        // given handler, tag and string id to the handler's activity through runOnUiThread.
        @JvmStatic
        fun showAlertOnUiThread(handler: FunctionItemClickHandler, tag: String?, resourceId: Int) {
            handler.mToolbarActivity.runOnUiThread(AlertRunnable(handler, tag, resourceId))
        }
    }
}
