/*
 * Shows the host activity's selected printer in a header above a list of that printer's functions,
 * and reacts to results and lifecycle events around it. onCreate builds the app-info service and
 * observes two view-model events. onCreateView, onResume and configuration changes re-read the
 * printer from the repository and rebuild the header and the list. The connectionFailed flag joins
 * onActivityResult to the next onResume and onPause: a failed-refresh result shows a dialog, and
 * both callbacks then skip their usual work once. In other cases onPause stops device discovery or
 * tracking, unless a fragment tagged "dialog" is visible, and then dismisses five dialogs.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsLogger
import app.dialog3.DialogDismisser
import app.dialog3.MessageDialogFragment
import app.di2.AppModule
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.notify.PrinterSettings
import app.printer.select2.ActivityActionRunnable
import app.printer.select2.FragmentResultHandler
import app.printer.ui.FunctionItemClickHandler
import app.printer.ui.HomeItemAdapter
import app.printer.ui.HomeMenuBuilder
import app.viewmodel2.DualEventViewModel
import app.webarchive.CandidateHandler
import app.webarchive.DeviceIconMapper
import app.webarchive.FunctionItemData
import appinfo.AppInfoService
import arc.network.ArcSystemUtils
import reconnect.ConnectionHelper
import function.FunctionResources
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ToolbarActivity
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import printer.Printer
import tracking.EventTracker

/**
 * Lists the functions of the current printer. The header and list are rebuilt on create, resume
 * and configuration change, so they always follow printerRepository.getSelectedPrinter().
 */
class MoreSelectFragment : Fragment() {

    /**
     * Cast lazily on first use. A host that is not a ToolbarActivity throws ClassCastException,
     * and the first access needs the fragment to be attached.
     */
    private val toolbarActivity by lazy {
        activity as ToolbarActivity
    }

    private lateinit var mRecyclerView: RecyclerView
    /**
     * The printer last read by updateDeviceHeader or updateFunctionList; onActivityResult logs it
     * and onPause checks its type.
     */
    private var device: Printer? = null
    private lateinit var viewModel: DualEventViewModel
    /**
     * Set only by a cancelled result that carries the failure extra. onResume returns early while
     * it is set, and onPause clears it and returns early, so exactly one resume/pause pair is
     * skipped.
     */
    private var connectionFailed: Boolean = false
    /**
     * Built in onCreate and read by updateFunctionList, so onCreate must run before any list is
     * built.
     */
    private lateinit var mAppInfoApplicationService : AppInfoService
    /**
     * Assigned in onCreateView; both update methods read it, so they cannot run before the view is
     * inflated.
     */
    private lateinit var mRootView: View
    /** Cleared by the result of the screen this fragment waits for, before it resumes again. */
    var waitingForResult: Boolean = false

    /** The activity that links from this screen open in. */
    fun getHostActivity(): ToolbarActivity = toolbarActivity

    /**
     * Clears the device name and icon when there is no current printer. With a printer, it always
     * hides the connection-failed marker.
     */
    private fun updateDeviceHeader() {
        // Reads the repository on each call rather than trusting the device field, so the header
        // follows the current selection.
        val connectActivity = requireActivity() as ToolbarActivity
        device = connectActivity.printerRepository.getSelectedPrinter()
        device?.let { currentDevice ->
            mRootView.findViewById<TextView>(R.id.homeSelectHeaderDeviceName)!!.text = currentDevice.nickname
            // The icon resource is chosen from the printer object itself.
            val iconRes = DeviceIconMapper.getDeviceIconRes(currentDevice)
            mRootView.findViewById<ImageView>(R.id.selectHeaderDeviceImg)!!.setImageResource(iconRes)
            // The marker is hidden whenever a printer exists; the no-printer branch leaves its
            // visibility unchanged.
            mRootView.findViewById<View>(R.id.selectHeaderConnectionFailed)!!.visibility = View.GONE
        } ?: run {
            // With no printer, the name and image are blanked but the views stay in place.
            mRootView.findViewById<TextView>(R.id.homeSelectHeaderDeviceName)!!.text = ""
            mRootView.findViewById<ImageView>(R.id.selectHeaderDeviceImg)!!.setImageDrawable(null)
        }
    }

    /**
     * Maps each menu item the builder offers for the selected printer to a FunctionItemData bound
     * to a click listener, then installs a new adapter.
     */
    private fun updateFunctionList() {
        val connectActivity = requireActivity() as ToolbarActivity
        val selectedDevice = connectActivity.printerRepository.getSelectedPrinter()
        device = selectedDevice
        val activity = this.toolbarActivity
        val service = mAppInfoApplicationService

        // A null selection yields an empty list, so the adapter shows nothing rather than old
        // items.
        val items: List<FunctionItemData> = selectedDevice?.let { currentDevice ->
            val functions = HomeMenuBuilder.getAvailableMenuItems(currentDevice, service)
            // One handler, bound to the host activity, serves every item of this build.
            val handler = FunctionItemClickHandler(activity)
            functions.map {
                val imageId = FunctionResources.getAltIconResId(it, currentDevice)
                val imageTitle = FunctionResources.getDescriptionResId(it, currentDevice)
                val subTitle = FunctionResources.getModelNameResId(it, currentDevice)
                // Only these two functions show the marker, and only on printers with CPC support
                val isConnectedHidden =
                    if ((it.ordinal == 5 || it.ordinal == 22) && currentDevice is IjCsPrinterExtension && currentDevice.cpcSupport == 1) View.VISIBLE else View.GONE
                // Items are chosen by the function's ordinal
                when (it.ordinal) {
                    // The fifth argument is a drawable resource or null, and only ordinal 5 passes
                    // a seventh listener. Example: ordinal 5 on an IjCsPrinterExtension with
                    // cpcSupport 1 gets VISIBLE, ic_add_white and cloudSubListener. Any ordinal
                    // outside 1..23 reaches error() and throws IllegalStateException.
                    1 -> FunctionItemData(imageId, imageTitle, handler.connectListener, isConnectedHidden, null, subTitle, null)
                    2 -> FunctionItemData(imageId, imageTitle, handler.authListener, isConnectedHidden, null, subTitle, null)
                    3 -> FunctionItemData(imageId, imageTitle, handler.printerSelectListener, isConnectedHidden, null, subTitle, null)
                    4 -> FunctionItemData(imageId, imageTitle, handler.printListener, isConnectedHidden, null, subTitle, null)
                    5 -> FunctionItemData(imageId, imageTitle, handler.cloudListener, isConnectedHidden, R.drawable.ic_add_white, subTitle, handler.cloudSubListener)
                    6 -> FunctionItemData(imageId, imageTitle, handler.menuListener, isConnectedHidden, null, subTitle, null)
                    7 -> FunctionItemData(imageId, imageTitle, handler.navigationListener, isConnectedHidden, R.drawable.ic_share_white_12dp, subTitle, null)
                    8 -> FunctionItemData(imageId, imageTitle, handler.updateListener, isConnectedHidden, R.drawable.ic_share_white_12dp, subTitle, null)
                    9 -> FunctionItemData(imageId, imageTitle, handler.scanListener, isConnectedHidden, R.drawable.ic_share_white_12dp, subTitle, null)
                    10 -> FunctionItemData(imageId, imageTitle, handler.selectionListener, isConnectedHidden, null, subTitle, null)
                    11 -> FunctionItemData(imageId, imageTitle, handler.copyListener, isConnectedHidden, null, subTitle, null)
                    12 -> FunctionItemData(imageId, imageTitle, handler.sendListener, isConnectedHidden, null, subTitle, null)
                    13 -> FunctionItemData(imageId, imageTitle, handler.scanClickListener, isConnectedHidden, null, subTitle, null)
                    14 -> FunctionItemData(imageId, imageTitle, handler.actionListener, isConnectedHidden, null, subTitle, null)
                    15 -> FunctionItemData(imageId, imageTitle, handler.buttonListener, isConnectedHidden, null, subTitle, null)
                    16 -> FunctionItemData(imageId, imageTitle, handler.faxListener, isConnectedHidden, R.drawable.ic_share_white_12dp, subTitle, null)
                    17 -> FunctionItemData(imageId, imageTitle, handler.wifiListener, isConnectedHidden, R.drawable.ic_share_white_12dp, subTitle, null)
                    18 -> FunctionItemData(imageId, imageTitle, handler.releaseListener, isConnectedHidden, R.drawable.ic_share_white_12dp, subTitle, null)
                    19 -> FunctionItemData(imageId, imageTitle, handler.membershipServiceListener, isConnectedHidden, R.drawable.ic_share_white_12dp, subTitle, null)
                    // Ordinal 20 ignores the looked-up icon, title and subtitle and uses fixed
                    // resources instead.
                    20 -> FunctionItemData(R.drawable.ic_alt_icon_20, R.string.more_select_fragment_title_20, handler.sharedLinkListener, isConnectedHidden, R.drawable.ic_share_white_12dp, R.string.voice_setup_sub, null)
                    21 -> FunctionItemData(imageId, imageTitle, handler.backListener, isConnectedHidden, R.drawable.ic_share_white_12dp, subTitle, null)
                    22 -> FunctionItemData(imageId, imageTitle, handler.enhancedScanListener, isConnectedHidden, null, subTitle, null)
                    23 -> FunctionItemData(imageId, imageTitle, handler.cpWebListener, isConnectedHidden, R.drawable.ic_share_white_12dp, subTitle, null)
                    else -> error("Illegal function state... $it")
                }
            }
        } ?: emptyList()

        // Replacing the adapter on each call discards the previous item list entirely.
        mRecyclerView.adapter = HomeItemAdapter(items) // Pass the data to the adapter
    }

    /**
     * Only request code 3 is handled; every other code is ignored apart from the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3
            && resultCode == Activity.RESULT_OK
        ) {
            val settings = PrinterSettings.getInstance()
            // Logs with the device field, which holds whatever printer the last update read,
            // possibly null.
            EventTracker.log(device, settings, "InfraGuideOK", 1)
        } else if (requestCode == 3
            && resultCode == Activity.RESULT_CANCELED
        ) {
            // Compared with true because data may be null; a missing extra counts as false.
            if (data?.getBooleanExtra("pref_connecttion_failed", false) == true) {
                this.connectionFailed = true
                val dialog = MessageDialogFragment.newInstance(R.string.failed_refresh_devices)
                // onResume dismisses this tag, but the flag set above makes the next resume return
                // early, so the dialog survives that resume.
                dialog.show(childFragmentManager, "TAG_DIALOG_WEB_GS_NAVIGATE")
            }
        }
    }

    /**
     * Re-reads the selected printer and rebuilds both header and adapter for the new
     * configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateDeviceHeader()
        updateFunctionList()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before onCreateView, whose first updateFunctionList reads this service.
        mAppInfoApplicationService = AppModule.create(toolbarActivity.application).buildUseCase()

        // Scoped to this fragment, so the view model lasts as long as the fragment does.
        viewModel = ViewModelProvider(this)[DualEventViewModel::class.java]
        // Observed with the fragment as owner, not the view lifecycle, so delivery spans create to
        // destroy.
        viewModel.firstEvent.observe(this, Observer(CandidateHandler(this, 1)::invoke))
        viewModel.secondEvent.observe(this, Observer(FragmentResultHandler(this, 0)))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_function_select, container, false)

        // Initialize RecyclerView
        mRecyclerView = mRootView.findViewById<RecyclerView>(R.id.dialogFunctionSelectList)!!
        mRecyclerView.layoutManager = LinearLayoutManager(requireContext())  // Vertical layout

        // Set device header and function list
        updateDeviceHeader()
        // onResume builds the list again, so on first display it is built twice.
        updateFunctionList()
        return mRootView
    }

    override fun onPause() {
        super.onPause()
        // After a connection failure the pause only clears the flag: tracking keeps running and
        // the five dialogs stay.
        if (this.connectionFailed) {
            this.connectionFailed = false
            return
        }

        (device as? PrinterDeviceInfo)?.let {
            // True when no fragment is tagged "dialog" or that fragment is not visible; tracking
            // is stopped only in that case.
            val iNotAlive = this.toolbarActivity.supportFragmentManager.findFragmentByTag("dialog")
                ?.isVisible?.not() ?: true

            if (iNotAlive) {
                // Re-reads the repository, so both the cached device and the current selection
                // must be PrinterDeviceInfo.
                val printer = toolbarActivity.printerRepository.getSelectedPrinter()
                if (printer is PrinterDeviceInfo) {
                    // With the ARC feature, discovery is cancelled through ConnectionHelper;
                    // otherwise the update and tracking receivers are cleared first and then
                    // update and tracking are cancelled.
                    if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                        ConnectionHelper.cancelDiscovery(printer)
                    } else {
                        printer.device.setUpdateReceiver(null)
                        printer.device.cancelUpdate()
                        CNMLDeviceManager.setTrackingReceiver(null)
                        CNMLDeviceManager.cancelTrackingDevices()
                    }
                }
            }
        }
        // Runs on every pause that did not return early, even when tracking was left running.
        DialogDismisser.apply {
            dismissFirstDialog()
            dismissSecondDialog()
            dismissThirdDialog()
            dismissFourthDialog()
            dismissFifthDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipping the whole refresh keeps the failure dialog on screen and leaves header and list
        // as they were.
        if (this.connectionFailed) {
            return
        }
        // A missing fragment gives null, which fails the type check, so nothing happens.
        this.childFragmentManager.findFragmentByTag("TAG_DIALOG_WEB_GS_NAVIGATE").let {
            if (it is DialogFragment) {
                it.dismissAllowingStateLoss()
            }
        }
        // runOnUiThread runs the action at once when called on the UI thread, which is where
        // onResume runs.
        toolbarActivity.runOnUiThread(ActivityActionRunnable(toolbarActivity, 2))
        updateDeviceHeader()
        updateFunctionList()
        // Logged on each full resume, not on the one skipped after a failure.
        AnalyticsLogger.logScreenView("FunctionList")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fromNotification =
            toolbarActivity.intent?.getStringExtra("KEY_FROM_NOTIFICATION")
        fromNotification?.let {
            // The extra is removed so that a later view creation from the same intent does not
            // repeat the action.
            toolbarActivity.intent.removeExtra("KEY_FROM_NOTIFICATION")
        }
        // Unknown values do nothing. Each known value builds a fresh handler and passes the
        // fragment's root view as the click source.
        fromNotification?.let {
            when (it) {
                "cp_web" -> FunctionItemClickHandler(toolbarActivity).cpWebListener.onClick(view)
                "enhanced_scan" -> FunctionItemClickHandler(toolbarActivity).enhancedScanListener.onClick(view)
                "membership_service_from_notification" -> FunctionItemClickHandler(toolbarActivity).membershipServiceListener.onClick(view)
                "cloud" -> FunctionItemClickHandler(toolbarActivity).cloudListener.onClick(view)
            }
        }
    }
}
