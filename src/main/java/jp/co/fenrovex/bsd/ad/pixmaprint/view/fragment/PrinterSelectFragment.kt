/*
 * Shows the registered printers in a single-choice list and makes the one the user taps the
 * current printer. refreshPrinterList reads the printers from the registrar, builds matching name
 * and icon lists by printer type, finds the selected row by MAC address and installs a new adapter
 * and click listeners on the ListView. It runs from onCreateView and again on every onResume.
 * selectPrinter writes the choice back through the registrar, sets an OK result and finishes the
 * host unless that host is a BaseTabActivity. mPrinterList, selectedPosition, adapter and listView
 * are the state these methods share, and list positions index into mPrinterList.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.work.impl.FragmentHostInitializer
import androidx.work.impl.FragmentActivityInitializer

import app.analytics.AnalyticsLogger
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import app.dialog.AlertDialogBuilder
import app.printer.discovery2.PrintServerDeviceInfo
import app.printer.discovery2.PrinterDeviceInfo
import printer.IjPrinter
import app.ui.handlers.ViewClickDispatcher
import app.ui.handlers.ViewClickListener
import app.webarchive.JobOptions
import printer.Printer
import provider.RegistrarProvider
import printer.registration.PrinterRegistrar
import app.printer.select2.PrinterListItemClickListener
import app.printer.select2.PrinterListItemLongClickListener
import app.printer.select2.ViewActionClickListener
import app.printer.notify.PrinterSettings
import app.printer.notify.SingleUseGate

import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvCatalogInfoRepositoryImpl
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import jp.co.fenrovex.bsd.ad.pixmaprint.common.CheckableLinearLayout

/**
 * Fragment for choosing one of the registered printers from a list
 */
class PrinterSelectFragment : Fragment() {

    private val hostLazy = lazy(FragmentHostInitializer(this, 1))

    private val activityLazy = lazy(FragmentActivityInitializer(this, 4))

    private val registrarLazy = lazy(RegistrarProvider(this, 1))

    /**
     * Both repositories are built when the fragment object is constructed, using the application
     * context, so they do not depend on the fragment being attached.
     */
    val cpcPrinterRepository: CpcPrinterRepository =
        CpcPrinterRepository(RenneRiaTokenManager(MyApplication.getAppContext()))
    val cvCatalogInfoRepository: CvCatalogInfoRepositoryImpl =
        CvCatalogInfoRepositoryImpl(MyApplication.getAppContext())
    /**
     * Set only in onCreateView, and refreshPrinterList reads it to find the ListView, so the list
     * cannot be refreshed before the view exists.
     */
    lateinit var mRootView: View
        private set
    private lateinit var mTextNoPrinter: TextView
    var listView: ListView? = null
    var adapter: PrinterSelectListAdapter? = null
    /**
     * Replaced on every refresh; selectPrinter indexes it with the tapped row position, so it must
     * hold the list the current adapter was built from.
     */
    lateinit var mPrinterList: ArrayList<Printer>
    /**
     * Row to show as checked; it keeps its previous value when no printer is selected, and becomes
     * -1 when the selected printer's MAC address matches no entry.
     */
    var selectedPosition: Int = 0
    /**
     * Copied from the JobOptions in the launching intent in onCreate; it stays false when the host
     * activity has no intent.
     */
    var flgTrimming: Boolean = false
    /**
     * Created on first access with requireActivity(), so the first access throws if the fragment
     * is not attached then.
     */
    val dialogController by lazy { jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.WifiNavigationDialogHandler(requireActivity()) }

    /**
     * Registrar holding the registered printers and the selected one
     */
    val registrar: PrinterRegistrar
        get() = registrarLazy.value as PrinterRegistrar

    /**
     * Activity hosting this fragment
     */
    val hostActivity: Activity
        get() = activityLazy.value as Activity

    /**
     * Class for printer select list
     *
     * @see android.widget.BaseAdapter
     */
    class PrinterSelectListAdapter(
        context: Context?,
        val listener: ViewClickListener
    ) : BaseAdapter() {

        /**
         * Parallel to iconList: row i shows nameList[i] with iconList[i], and getCount uses only
         * nameList, so both must grow together.
         */
        val nameList: ArrayList<String>
        val iconList: ArrayList<Int>
        private val inflater: LayoutInflater

        /**
         * Constructor
         *
         * @param context  Context
         * @param listener object that receives print list click actions
         */
        init {
            // A null context is passed straight to LayoutInflater.from, which needs a real context
            // to create the inflater.
            this.inflater = LayoutInflater.from(context)
            this.nameList = ArrayList<String>()
            this.iconList = ArrayList<Int>()
        }

        /**
         * Returns the number of items in the list
         *
         * @return Number of items
         */
        override fun getCount(): Int {
            return this.nameList.size
        }

        /**
         * Getting items
         *
         * @param position Item position
         * @return Always position.
         */
        override fun getItem(position: Int): Any {
            // Returns the row index rather than a printer, so callers map it to a printer through
            // the fragment's mPrinterList.
            return position
        }

        /**
         * Getting items IDs
         *
         * @param position Item position
         * @return Always position.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Getting customized list views
         *
         * @param position Item position
         * @param convertView view
         * @param parent parent view
         * @return Created view
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val viewHolder: ViewHolder
            val view: View
            //Setup
            if (convertView == null) {
                // A new row is inflated only when the ListView offers no recycled view; the child
                // views are looked up once and kept in a ViewHolder stored as the view's tag.
                view = this.inflater.inflate(R.layout.list_item_printer_select, null)
                viewHolder = ViewHolder()
                viewHolder.iconImage =
                    view.findViewById<View>(R.id.printerModelList_modelIcon) as ImageView
                viewHolder.nameText =
                    view.findViewById<View>(R.id.printerModelList_nameText) as TextView
                viewHolder.checkImage = view.findViewById<View>(R.id.printerModelList_check) as ImageView
                // The text colour is set only when the row is created; recycled rows keep it
                // because nothing else changes it.
                viewHolder.nameText?.setTextColor(Color.parseColor("#333333"))
                viewHolder.itemLayout = view.findViewById<View>(R.id.printerModelList_listItem) as CheckableLinearLayout
                view.setTag(viewHolder)
            } else {
                view = convertView
                // Recycled rows are assumed to carry the ViewHolder set above, so the lookups are
                // skipped for them.
                viewHolder = convertView.getTag() as ViewHolder
            }
            //Text settings
            viewHolder.nameText!!.setText(this.nameList.get(position))
            //Image Settings
            viewHolder.iconImage!!.setImageResource(this.iconList.get(position))
            //Check field settings
            viewHolder.checkImage!!.setVisibility(View.VISIBLE)
            viewHolder.checkImage!!.setEnabled(true)
            // The row index is stored on the check image so the click handler can tell which row
            // was tapped; it is rewritten on each bind because recycled views move between
            // positions.
            viewHolder.checkImage!!.tag = position
            viewHolder.checkImage!!.setOnClickListener(ViewClickDispatcher(this, 1))
            // A new delegate is attached on every bind so it refers to this row's current position
            // rather than the one the recycled view last showed.
            viewHolder.itemLayout?.accessibilityDelegate = ItemAccessibilityDelegate(
                viewHolder,
                this,
                position
            )
            return view
        }

        /**
         * Class for saving list item information
         */
        class ViewHolder {
            var nameText: TextView? = null
            var iconImage: ImageView? = null
            var checkImage: ImageView? = null
            var itemLayout: CheckableLinearLayout? = null
        }

        /**
         * AccessibilityDelegate that determines if an item is checked or not and sets a ContentDescription for that purpose.
         */
        class ItemAccessibilityDelegate(
            private val viewHolder: ViewHolder,
            private val adapter: PrinterSelectListAdapter,
            private val position: Int
        ) : View.AccessibilityDelegate() {
            //Determines whether each item is checked or not
            //And set the description text
            override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
                super.onPopulateAccessibilityEvent(host, event)

                // The description is rebuilt only when the row gains accessibility focus, so it
                // reflects the checked state at that moment.
                if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    return
                }

                //Setting ContentDescription depending on the check
                if (this.viewHolder.itemLayout != null &&
                    this.viewHolder.itemLayout?.isChecked() as Boolean
                ) {
                    // For a checked row named "Office" the description becomes the selected label,
                    // a comma and a space, then "Office"; an unchecked row is described by its
                    // name alone.
                    this.viewHolder.itemLayout?.setContentDescription(
                        MyApplication.getAppContext().getString(R.string.CID_1_TTL_SELECTED) + ", " + this.adapter.nameList
                            .get(this.position).toString()
                    )
                } else {
                    this.viewHolder.itemLayout?.setContentDescription(this.adapter.nameList.get(
                        this.position
                    ))
                }
            }
        }
    }

    /**
     * Refreshes the printer list
     */
    fun refreshPrinterList() {
        // The list is read from the registrar again on every call, so printers added or removed
        // elsewhere appear after the next refresh.
        this.mPrinterList = registrar.printerManager.getPrinters()
        val nameList: ArrayList<String> = ArrayList<String>()
        val iconList: ArrayList<Int> = ArrayList<Int>()
        //Generate list item information
        for (i in 0..<this.mPrinterList.size) {
            // The when branches are tried in order and the first match wins, so an object that
            // matches more than one type gets the icon of the earlier branch.
            val printerItem: Printer? = this.mPrinterList.get(i)
            when (printerItem) {
                is IjCsPrinterExtension -> {
                    nameList.add(printerItem.getNickname())
                    iconList.add(R.drawable.ic_printer_select_fragment_refresh_printer_list)
                }
                is IjPrinter -> {
                    nameList.add(printerItem.getNickname())
                    iconList.add(R.drawable.ic_printer_select_fragment_refresh_printer_list_1d3)
                }
                is PrinterDevice -> {
                    nameList.add(printerItem.getNickname())
                    iconList.add(R.drawable.ic_printer_select_fragment_refresh_printer_list_1d2)
                }
                else -> {
                    // An object of none of the listed types adds neither a name nor an icon, so
                    // nothing is shown for it.
                    if (printerItem is PrinterDeviceInfo || printerItem is PrintServerDeviceInfo) {
                        val device: CNMLDevice
                        if (printerItem is PrinterDeviceInfo) {
                            // Throws if the device info carries no device.
                            device = printerItem.device!!
                        } else {
                            device = (printerItem as PrintServerDeviceInfo).device!!
                        }
                        //Register printer icon display
                        if (device.isManuallyRegister()) {
                            // Manual registration is checked before the function type, so a
                            // manually registered device gets this icon even when its function
                            // type is "0".
                            iconList.add(R.drawable.ic_printer_select_fragment_refresh_printer_list_421)
                        } else if ("0".equals(device.getFunctionType())) {
                            iconList.add(R.drawable.ic_printer_select_fragment_refresh_printer_list_420)
                        } else {
                            iconList.add(R.drawable.ic_printer_select_fragment_refresh_printer_list_422)
                        }
                        // The name is added after the icon in this branch, but each branch adds
                        // one of each, so the two lists stay the same length.
                        nameList.add(printerItem.getNickname())
                    }
                }
            }
        }
        //Show the no printer message if there are no items
        if (this.mPrinterList.size == 0) {
            // Visibility depends on mPrinterList, not on the names built above, so the message is
            // hidden whenever the registrar returns any entries.
            this.mTextNoPrinter.setVisibility(View.VISIBLE)
        } else {
            this.mTextNoPrinter.setVisibility(View.GONE)
        }
        //Selected printer
        val printer: Printer? = registrar.getSelectedPrinter()
        if (printer != null) {
            val macAddress: String? = printer.getMacAddress()
            // Starts at -1 so that no match leaves no valid row; for example, if the selected
            // printer's MAC address equals that of entry 2 of 3, the loop stops there and
            // selectedPosition becomes 2.
            var id: Int = -1
            for (i in 0..<this.mPrinterList.size) {
                // The comparison is Kotlin ==, so two null addresses also match, and the first
                // entry with a null address is taken.
                if (macAddress == this.mPrinterList.get(i).getMacAddress()) {
                    id = i
                    break
                }
            }
            this.selectedPosition = id
        }
        //Create an adapter
        this.adapter =
            PrinterSelectListAdapter(context, ViewClickListener(this, 3))
        // Copies the names and icons in the same order so the adapter's parallel lists line up.
        for (i in nameList.indices) {
            this.adapter!!.nameList.add(nameList.get(i))
            this.adapter!!.iconList.add(iconList.get(i))
        }
        //To setup a list
        this.listView = this.mRootView.findViewById<View>(R.id.printerModelList_choiceList) as ListView
        this.listView!!.setOverScrollMode(View.OVER_SCROLL_NEVER)
        this.listView!!.setAdapter(this.adapter)
        // Mode 1 is ListView.CHOICE_MODE_SINGLE, so checking a row unchecks the others.
        this.listView!!.setChoiceMode(1)
        // Must follow setAdapter and setChoiceMode, since the checked row is tracked by the list
        // under its current choice mode.
        this.listView!!.setItemChecked(this.selectedPosition, true)
        this.listView!!.setOnItemClickListener(
            PrinterListItemClickListener(this)
        )
        this.listView!!.setOnItemLongClickListener(
            PrinterListItemLongClickListener(this)
        )
    }

    /**
     * Printer selection process
     *
     * Selects the printer for current item
     *
     * @param position Position to select printer
     */
    fun selectPrinter(position: Int) {
        val isSwitched: Boolean
        // Throws IndexOutOfBoundsException if position is outside the list built by the last
        // refresh.
        val printer: Printer? = this.mPrinterList[position]
        val selectedPrinter: Printer? = registrar.getSelectedPrinter()
        //Is a different printer from the selected one
        isSwitched = ((printer != null) && (selectedPrinter == null || !(printer == selectedPrinter)))
        // If the gate refuses entry, the else branch runs, putting the check back on the old row
        // and showing the message.
        if ((printer != null) && SingleUseGate.tryEnter()) {
            registrar.restore(printer)
            SingleUseGate.release()
            //Update information selected
            this.adapter!!.notifyDataSetChanged()
            if (isSwitched) {
                // Only a change of printer is recorded, the settings storage reset and the
                // analytics event sent; tapping the already selected printer skips all three.
                val printerSettings: PrinterSettings = PrinterSettings.getInstance()
                printerSettings.recordAction("SwitchPrinters")
                printerSettings.initStorage()
                AnalyticsLogger.logEvent(
                    "printer_switch",
                    null
                )
            }
            //To finish
            hostActivity.setResult(-1)
            // A tabbed host stays open, so the list is dismissed only for other activities.
            if (!(requireActivity() is BaseTabActivity)) {
                requireActivity().finish()
            }
        } else {
            //Restore the previous check and show a message
            this.listView!!.setItemChecked(this.selectedPosition, true)
            // The dialog closes on its button and makes no other change.
            AlertDialogBuilder(requireActivity())
                .setMessage(R.string.CID_2_AM_DP_RESET_PRINTER_EXIST)
                .setPositiveButton(R.string.CID_2_AM_HELP_CLOSE, null)
                .show()
        }
    }

    /**
     * To get the results of printer registration screen
     *
     * @param requestCode Request code
     * @param resultCode  Result code
     * @param data Intent that was passed to the launcher
     *
     * @see android.app.Activity.onActivityResult
     */
    //Process only if normality and without error
    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request code 1 returning RESULT_OK (-1); any other result leaves the screen
        // as it is.
        if (requestCode == 1 && resultCode == -1) {
            hostActivity.setResult(-1)
            // The plain OK result set just above is replaced by one whose intent carries the
            // trimming flag only when the returned data asks to clear trimming.
            if (data != null) {
                if (data.getBooleanExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", false)) {
                    val intent: Intent = Intent()
                    intent.putExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", true)
                    hostActivity.setResult(-1, intent)
                }
            }
            // In a tabbed host the back stack is popped to scanFragment, keeping that destination,
            // instead of finishing the activity.
            if (requireActivity() is BaseTabActivity) {
                //Keep existing screen in the case of tabs
                findNavController().popBackStack(R.id.scanFragment, false)
            } else {
                requireActivity().finish()
            }
        }
    }

    /**
     * Processing at creation
     *
     * @param savedInstanceState Saved Fragment data to restart
     *
     * @see android.app.Fragment.onCreate
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent: Intent? = hostActivity.getIntent()

        if (intent != null) {
            // A missing extra or one that is not JobOptions falls back to a default JobOptions, so
            // flgTrimming then takes its default hasTrimming value.
            val parcelable: Parcelable? = intent.getParcelableExtra<Parcelable>("params.MISC")
            val jobOptions: JobOptions =
                parcelable as? JobOptions ?: JobOptions()
            this.flgTrimming = jobOptions.hasTrimming
        }
    }

    /**
     * Processing for creation fragment view
     *
     * @param inflater layout inflater
     * @param container View group
     * @param savedInstanceState Saved Fragment data to restart
     * @return Fragment view
     *
     * @see android.app.Fragment.onCreateView
     */
    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The root view is assigned before refreshPrinterList, which looks up the ListView from
        // it.
        this.mRootView = inflater.inflate(R.layout.fragment_printer_select, container, false)
        //Cancel button
        this.mRootView.findViewById<View>(R.id.printerSelection_cancelBtn)!!
            .setOnClickListener(ViewActionClickListener(this, 0))
        // Must be assigned before refreshPrinterList, which sets its visibility; reading it
        // unassigned would throw UninitializedPropertyAccessException.
        this.mTextNoPrinter = this.mRootView.findViewById<View>(R.id.no_item_selected) as TextView
        refreshPrinterList()
        return this.mRootView
    }

    /**
     * Processing at Resume
     *
     * @see android.app.Fragment.onResume
     */
    //update printer list
    override fun onResume() {
        super.onResume()
        AnalyticsLogger.logScreenView("RegisteredPrinters")
        // The list is also refreshed here, so on first display it is built twice, once in
        // onCreateView and once on resume, and again whenever the fragment returns from another
        // screen.
        refreshPrinterList()
    }
}
