/*
 * Shows a screen with a photo-picker item, a cloud-service item and an information item, and turns
 * a list of picked image Uris into a print request. onCreate inflates the layout by hand into a
 * PhotoSelectBinding, registers the picker launcher, wires the three items and subscribes to two
 * dialog view models. onResume then sets the visibility of the cloud and information items each
 * time the screen comes back. startPhotoPrint builds the next screen's intent from the selected
 * printer's type and stores the images and fixed misc parameters in it. onActivityResult logs an
 * analytics event only for request code 2.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import app.analytics.AnalyticsLogger
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import app.printer.notify.PickMediaWithMimeTypes
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity
import app.ui.binding.ButtonBorderBinding
import app.ui.binding.ButtonRowBinding
import app.ui.binding.PhotoSelectBinding
import app.dialog3.LaunchCcDialogFragment
import app.dialog3.PhotoAlbumsGuideDialogFragment
import app.printer.discovery2.PrintServerDeviceInfo
import app.printer.discovery2.PrinterDeviceInfo
import app.media.MimeTypes.ensureDirectories
import app.ui.handlers.CloudServiceClickListener
import app.ui.handlers.PhotoSelectResultHandler
import app.ui.handlers.PickMediaClickListener
import app.ui.handlers.ResultHandler
import app.ui.handlers.FooterAdapter
import app.exif.ImageData
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import l7.ScreenRouter
import app.print.intent.PrintIntentHelper.copyIntent
import app.print.intent.PrintIntentHelper.getMiscParams
import app.print.intent.PrintIntentHelper.getPrintParams
import app.print.intent.PrintIntentHelper.setMiscParams
import app.print.intent.PrintIntentHelper.setPrintParams
import app.webarchive.NotificationReceiver
import app.webarchive.CameraConnectHelper.isCameraConnectNeeded
import androidx.room.PhotoSelectReceiverCallback
import app.printer.ui.UiUtils
import java.util.ArrayList

/**
 * Photo selection activity.
 *
 * Lets the user pick photos with the photo picker and hands them on to the print flow.
 */
class PhotoSelectActivity : PrinterConnectActivity() {


    /**
     * Set in onCreate and cleared in onDestroy; onResume reads it with !!, so it relies on the
     * lifecycle calling onResume only between those two.
     */
    var binding: PhotoSelectBinding? = null


    /**
     * Assigned in onCreate through registerForActivityResult, which must be called before the
     * activity is started.
     */
    lateinit var photoPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>

    /**
     * onDestroy unregisters it only when it is non-null and then sets it to null, so a receiver
     * stored here is unregistered at most once.
     */
    var notificationReceiver: NotificationReceiver? = null

    companion object {
        /**
         * Written into the misc params' rangeEnd by startPhotoPrint.
         */
        const val DEFAULT_INDEX = 0
        /**
         * Upper bound on picked items, passed to PickMediaWithMimeTypes in onCreate.
         */
        private const val MAX_SELECTION_COUNT = 20
    }



    /**
     * Builds the next screen's intent from copyIntent(intent) and marks it with
     * intent_images_from_photo_picker = true.
     */
    fun startPhotoPrint(itemList: ArrayList<Uri>) {
        val intent = copyIntent(intent)
        intent.putExtra("intent_images_from_photo_picker", true)

        val requestCode: Int
        // The selected printer's type picks the target and request code. A PrinterDevice goes to
        // PrintPreviewActivity with code 2. A PrinterDeviceInfo or PrintServerDeviceInfo goes to
        // MainActivity, opened at the main preview, with code 3. Anything else, including no
        // selected printer (null), goes to PrinterMainActivity with code 2.
        when (printerRepository.getSelectedPrinter()) {
            is PrinterDevice -> {
                intent.setClass(this, PrintPreviewActivity::class.java)
                requestCode = 2
            }
            is PrinterDeviceInfo,
            is PrintServerDeviceInfo -> {
                intent.setClass(this, MainActivity::class.java)
                intent.putExtra(
                    "next_fragment",
                    ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW,
                )
                requestCode = 3
            }
            else -> {
                intent.setClass(this, PrinterMainActivity::class.java)
                requestCode = 2
            }
        }

        // Each Uri becomes one ImageData in the same order; an empty list gives an empty items
        // list and the activity is still started.
        val printInfoArrayList = ArrayList<ImageData>()
        for (item in itemList) {
            printInfoArrayList.add(ImageData(item))
        }
        // Each block reads params with getX(intent), changes one field and writes them back with
        // setX. The copies block reads again after the rangeEnd write, so both rangeEnd =
        // DEFAULT_INDEX and copies = 1 end up in the intent.
        val printParams = getPrintParams(intent)
        printParams.items = printInfoArrayList
        setPrintParams(intent, printParams)
        val miscParams = getMiscParams(intent)
        miscParams.rangeEnd = DEFAULT_INDEX
        setMiscParams(intent, miscParams)
        val copiesMiscParams = getMiscParams(intent)
        copiesMiscParams.copies = 1
        setMiscParams(intent, copiesMiscParams)
        // The request code chosen above decides whether onActivityResult acts on the result: only
        // 2 is handled there.
        startActivityForResult(intent, requestCode)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is inflated without a parent and each required child is looked up by ID. A
        // missing one throws NullPointerException naming the resource, so the layout file and
        // these IDs must stay in step.
        val view = layoutInflater.inflate(R.layout.activity_photo_select, null, false)
        val buttonRow1View = ViewBindings.findChildViewById<LinearLayout>(view, R.id.button_row_1)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.button_row_1))
        // The row binding gets the same LinearLayout both as its root and as its button view; the
        // same holds for the second row and the border.
        val buttonRow1 = ButtonRowBinding(buttonRow1View, buttonRow1View)
        val buttonRow2View = ViewBindings.findChildViewById<LinearLayout>(view, R.id.button_row_2)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.button_row_2))
        val buttonRow2 = ButtonRowBinding(buttonRow2View, buttonRow2View)
        val borderView = ViewBindings.findChildViewById<LinearLayout>(view, R.id.border)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.border))
        val border = ButtonBorderBinding(borderView, borderView)
        val toolbar = ViewBindings.findChildViewById<Toolbar>(view, R.id.toolbar)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.toolbar))
        // The cast assumes the layout's root is a ConstraintLayout; any other root throws
        // ClassCastException.
        val root = view as ConstraintLayout
        val binding = PhotoSelectBinding(root, buttonRow1, buttonRow2, border, toolbar)

        this.binding = binding
        // binding is stored before setContentView, so later callbacks such as onResume can reach
        // it.
        setContentView(root)

        binding.toolbar.title = getString(R.string.settings_menu_printer_search)
        setSupportActionBar(binding.toolbar)

        // The picker accepts at most MAX_SELECTION_COUNT (20) items, and PhotoSelectResultHandler
        // receives the outcome.
        photoPickerLauncher = registerForActivityResult(
            PickMediaWithMimeTypes(MAX_SELECTION_COUNT),
            PhotoSelectResultHandler(this)
        )
        UiUtils.setupItemLayout(
            binding.border.root,
            R.drawable.ic_cv_ic_photo,
            R.drawable.ic_arrow_forward,
            R.string.acc_photo_picker,
            PickMediaClickListener(this)
        )

        UiUtils.setupItemLayout(
            binding.buttonRow2.commonSettingButton2Border,
            R.drawable.ic_cv_ic_cloud,
            R.drawable.ic_arrow_forward,
            R.string.connect_cloud_photo_favorite,
            CloudServiceClickListener(this)
        )
        // The information item's label is about_contents used as a format string, with
        // printer_information as its one argument.
        val format = getString(R.string.about_contents)
        val textView = String.format(format, getString(R.string.printer_information))
        val infoButton: View = binding.buttonRow1.commonSettingButton2Border
        val infoClickListener = FooterAdapter(this, 1)
        // Each child of the information item is optional: a missing icon, arrow or label is
        // skipped instead of failing.
        val iconView = infoButton.findViewById<ImageView>(R.id.button_icon)
        if (iconView != null) {
            iconView.visibility = View.VISIBLE
            iconView.setImageResource(R.drawable.cv_ic_info)
        }
        val arrowView = infoButton.findViewById<ImageView>(R.id.button_arrow)
        if (arrowView != null) {
            arrowView.visibility = View.VISIBLE
            arrowView.setImageResource(R.drawable.ic_arrow_forward)
        }
        val labelView = infoButton.findViewById<TextView>(R.id.button_text)
        if (labelView != null) {
            labelView.text = textView
        }
        infoButton.setOnClickListener(infoClickListener)

        // Both observers are bound to this activity's lifecycle, so delivery stops once it is
        // destroyed.
        val vm = ViewModelProvider(this)[LaunchCcDialogFragment.LaunchCcViewModel::class.java]
        // A new PhotoSelectReceiverCallback is built for each event and invoked with that event.
        vm.eventLiveData.observe(this, Observer { PhotoSelectReceiverCallback(this, 1)(it) })
        val photoAlbumsGuideViewModel = ViewModelProvider(this)[PhotoAlbumsGuideDialogFragment.PhotoAlbumsGuideViewModel::class.java]
        photoAlbumsGuideViewModel.eventLiveData.observe(
            this,
            Observer(ResultHandler(this, 0))
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        notificationReceiver?.run {
            unregisterReceiver(this)
            notificationReceiver = null
        }

        // Cleared after super.onDestroy; any later read of binding sees null.
        binding = null
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, before the buttons are read.
        ensureDirectories(this)

        val cloudServiceButton = binding!!.buttonRow2.commonSettingButton2Border
        // The cloud item is hidden on devices that report the org.chromium.arc system feature and
        // shown on all others. Because this runs on every resume, visibility is set again each
        // time.
        if (packageManager.hasSystemFeature("org.chromium.arc")) {
            cloudServiceButton.visibility = View.GONE
        } else {
            cloudServiceButton.visibility = View.VISIBLE
        }

        val ccButton = binding!!.buttonRow1.commonSettingButton2Border
        // The first row's item, which onCreate set up as the information item, is shown only when
        // isCameraConnectNeeded returns true for the printer repository.
        if (isCameraConnectNeeded(printerRepository)) {
            ccButton.visibility = View.VISIBLE
        } else {
            ccButton.visibility = View.GONE
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 2 is acted on. A result whose data has notification.flg = true logs
        // in_app_print_finish. Null data or a missing flag logs nothing.
        if (requestCode == 2) {
            if (data?.getBooleanExtra(
                    "notification.flg",
                    false
                ) == true
            ) {
                AnalyticsLogger.logEvent("in_app_print_finish", null)
            }
        }
    }
}
