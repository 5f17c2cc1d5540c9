/*
 * Shows the registered printers as a single-choice list and makes a tapped entry the current
 * printer. refreshPrinterList reads the printers through PrinterInfoLoader and builds parallel
 * name and icon lists for the nested adapter. It also shows a guide area when nothing is
 * registered and checks the row whose MAC address matches the current printer. It runs from
 * onCreateView and again from every onResume. selectPrinter takes a row position and uses
 * printerList and checkedPosition from the last refresh. It stores the choice through the lazily
 * built PrinterCallbackHolder, logs analytics when the printer really changes and reports
 * RESULT_OK to the host activity. A host that is not a BaseTabActivity is finished after a choice,
 * or after a successful result for request code 1; inside a BaseTabActivity that result instead
 * pops back to the home destination.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.BaseTabActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.WifiNavigationDialogHandler
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import java.util.Locale
import lanprinter.NetworkPrinter
import printerinfo.PrinterInfoLoader
import printerdata.PrinterDataSource
import repository.RepositoryAdapter
import manualprinter.ManualPrinterSource
import connection.ConnectionRepository
import printercallback.PrinterCallbackHolder
import printerselect.ButtonClickListener
import printerselect.KeyListener
import printerselect.ItemClickListener
import printerselect.ItemLongClickListener
import analytics.AnalyticsEvent
import analytics.CopyCounter
import analytics.ScreenTracker
import tracking.AnalyticsTracker
import printer.Printer
import params.MiscParams
import app.dialog.AlertDialogBuilder
import eventlog.EventLogger
import printertype.CanonPrinter
import logging.EventLoggerBuilder
import networkdevice.NetworkDevice

/**
 * Printer select screen fragment.
 */
class PrinterSelectFragment : Fragment() {

    /** Root view */
    lateinit var rootView: View

    /** Guide view */
    lateinit var guideView: View

    /** Printer List View */
    lateinit var printerListView: ListView

    /** List adapter */
    lateinit var adapter: PrinterSelectListAdapter

    /** Printer list */
    lateinit var printerList: List<Printer>

    /** Checked position */
    var checkedPosition = 0

    /** Miscellaneous params */
    var miscFlag = false

    /** Event logger */
    lateinit var printerSettings: EventLogger

    /**
     * Built with the host activity on first access, so it must not be read before the fragment is
     * attached.
     */
    val wifiHandler by lazy { WifiNavigationDialogHandler(requireActivity()) }

    /**
     * Creates view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceStateL: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceStateL)

        // The root is kept in a field because refreshPrinterList finds the list view through it on
        // every refresh.
        rootView = inflater.inflate(R.layout.fragment_printer_list, container, false)

        // Touch event when button to register printers manually is pressed
        rootView.findViewById<View>(R.id.id_registered_printer_list_regist_printer_button)
            .setOnClickListener(ButtonClickListener(this, 0))

        // Touch event when guide button to register printers is pressed
        guideView = rootView.findViewById(R.id.area_guide_search)
        guideView.setOnTouchListener(androidx.core.view.c_2(this))
        val guideTextView = rootView.findViewById<TextView>(R.id.text_guide_search)
        // The guide text is a format string with the register-button label substituted in, and
        // Locale.ENGLISH keeps the formatting independent of the device locale.
        guideTextView.text = String.format(
            Locale.ENGLISH,
            getString(R.string.n106_2_guide_regist_printer),
            getString(R.string.n106_3_regist_printer)
        )

        // This is required to get key event
        rootView.isFocusableInTouchMode = true
        rootView.setOnKeyListener(KeyListener(this))

        // This is the first fill of the list. onResume refreshes again, so on first display the
        // list is built twice, each time with a new adapter.
        refreshPrinterList()

        return rootView
    }

    /**
     * Loads the registered printers into the list view.
     */
    fun refreshPrinterList() {
        // The same loader instance also supplies the current printer below.
        val printerInfoLoader = PrinterInfoLoader(context)
        // printerList keeps every registered printer, while the name and icon lists only get
        // entries for the four handled types.
        printerList = printerInfoLoader.getRegisteredPrinters()

        val namesList = ArrayList<String>()
        val iconList = ArrayList<Int>()
        // Each printer is tested against the four types in order, and the first match picks the
        // icon; a printer that matches none adds no row.
        for (printer in printerList) {

            if (printer is IjCsPrinterExtension) {
                (printer as IjCsPrinterExtension?)?.let {
                    namesList.add(it.nickname)
                    iconList.add(R.drawable.id1001_07_1)
                }
            } else if (printer is CanonPrinter) {
                (printer as CanonPrinter?)?.let {
                    namesList.add(it.nickname)
                    iconList.add(R.drawable.id1001_10_1)
                }
            } else if (printer is NetworkPrinter) {
                (printer as NetworkPrinter?)?.let {
                    namesList.add(it.nickname)
                    iconList.add(R.drawable.id1001_08_1)
                }
            } else if (printer is NetworkDevice) {
                (printer as NetworkDevice?)?.let {
                    // If a device is manually registered, set manual icon image.
                    if (it.deviceInfo.isManuallyRegister) {
                        // For a NetworkDevice, manual registration takes precedence over function
                        // type. Otherwise functionType "0" picks the MFP icon and any other value,
                        // such as "1", picks the SFP icon.
                        iconList.add(R.drawable.vid1001_09_1_other)
                    } else if ("0" == it.deviceInfo.functionType) {
                        // MFP Printer
                        iconList.add(R.drawable.vid1001_09_1_mfp)
                    } else {
                        // SFP Printer
                        iconList.add(R.drawable.vid1001_09_1_sfp)
                    }
                    // In this branch the name is added after the icon, but every branch adds
                    // exactly one of each, so the two lists stay the same length.
                    namesList.add(it.nickname)
                }
            }
        }

        // If there is no entry in the list view, a print guide is displayed.
        if (printerList.size == 0) {
            // The guide depends on printerList being empty. When the list has printers, the guide
            // is disabled as well as hidden so it cannot take touches.
            guideView.isEnabled = true
            guideView.visibility = View.VISIBLE
        } else {
            guideView.isEnabled = false
            guideView.visibility = View.GONE
        }

        // Shows current printer at first.
        val selectedNw =
            printerInfoLoader.getCurrentPrinter()
        // When there is no current printer, checkedPosition keeps its previous value, which starts
        // at 0.
        if (selectedNw != null) {
            val mac = selectedNw.macAddress

            // This is reset to -1 so that no earlier position stays chosen when no registered
            // printer has the current printer's MAC address. When several match, the first one
            // wins.
            checkedPosition = -1
            for (i in printerList.indices) {
                if (mac == printerList[i].macAddress) {
                    checkedPosition = i
                    break
                }
            }
        }

        // Creates adapter
        adapter = PrinterSelectListAdapter(
            context,
            ButtonClickListener(this, 1)
        )
        // Names and icons are copied into the adapter in pairs, which relies on both lists having
        // the same length.
        for (i in namesList.indices) {
            adapter.names.add(namesList[i])
            adapter.icons.add(iconList[i])
        }

        // Creates List View
        printerListView = rootView.findViewById(R.id.printer_select_list)
        printerListView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        // Every refresh replaces the old adapter with a new one.
        printerListView.adapter = adapter

        // Displays the current printer
        printerListView.choiceMode = AbsListView.CHOICE_MODE_SINGLE
        // Single choice mode makes setItemChecked mark only this row.
        printerListView.setItemChecked(checkedPosition, true)
        // The click and long-click handlers are set again on each refresh and receive this
        // fragment.
        printerListView.onItemClickListener = ItemClickListener(this)
        printerListView.onItemLongClickListener = ItemLongClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1 with RESULT_OK is acted on, and all other results are ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                hostActivity.setResult(Activity.RESULT_OK)
                if (data != null) {
                    // The clear-trimming flag from the returned data is copied into the host's
                    // result, which otherwise carries no extras.
                    if (data.getBooleanExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", false)) {
                        val i: Intent = Intent()
                        i.putExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", true)
                        hostActivity.setResult(Activity.RESULT_OK, i)
                    }
                }
                // Inside a BaseTabActivity the back stack is popped to the home destination, which
                // stays on the stack. Any other host is finished so that its caller receives the
                // result.
                if (requireActivity() is BaseTabActivity) {
                    findNavController().popBackStack(R.id.navigation_home, false);
                } else {
                    requireActivity().finish();
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get parameters from the calling activity
        val intent: Intent? = hostActivity.getIntent()
        // With no intent, miscFlag keeps its default value of false.
        if (intent != null) {
            val parcelable: Parcelable? = intent.getParcelableExtra("params.MISC")
            // A missing extra, or an extra of another type, falls back to a default MiscParams.
            val misc: MiscParams = if (parcelable is MiscParams) parcelable else MiscParams()
            miscFlag = misc.flag
        }

        // The event logger is built from the application object, not from the activity.
        printerSettings = run { EventLoggerBuilder(requireActivity().application).build() }

    }

    /**
     * The value is cached on first access. onCreate reads it, so the fragment must be attached by
     * then.
     */
    val hostActivity: Activity by lazy { requireActivity() }

    /**
     * This is built on its first read in selectPrinter. The printer data source uses the
     * application context from MyApplication, while the connection repository uses the fragment's
     * context.
     */
    val printerController: PrinterCallbackHolder by lazy {
        val appContext = requireContext()

        PrinterCallbackHolder(
            PrinterDataSource(PrinterInfoLoader(MyApplication.getAppContext())).let(::RepositoryAdapter),
            ManualPrinterSource().let(::RepositoryAdapter),
            ConnectionRepository(appContext).let(::RepositoryAdapter),
        )
    }

    /**
     * Selects the printer at the given position.
     *
     * @param i Clicked item position
     */
    fun selectPrinter(i: Int) {
        // Get select printer
        val selectPrinter = printerList[i]

        // The current printer is read fresh here instead of being taken from the last refresh, so
        // the change check compares against what is stored now.
        val preferPrinter = PrinterInfoLoader(requireActivity()).getCurrentPrinter()
        var isChangePrinter = true
        // isChangePrinter is false when the tapped printer equals the current one. It only decides
        // whether analytics are sent, not whether the choice is stored.
        if (selectPrinter == null || preferPrinter != null && selectPrinter == preferPrinter) {
            // When selected printer is not changed.
            isChangePrinter = false
        }

        // Storing the choice depends on CopyCounter.isReady(). When it is not ready, the previous
        // row is checked again and a message dialog is shown instead.
        if (selectPrinter != null && CopyCounter.isReady()) {
            // Update printer information.
            printerController.setCurrentPrinter(selectPrinter)
            // checkedPosition is updated before the adapter is notified, so any later restore uses
            // the new row.
            checkedPosition = i
            // The copy counter is reset after every stored choice, even when the printer did not
            // change.
            CopyCounter.reset()

            // Refresh print list
            adapter.notifyDataSetChanged()

            // When selected printer is changed.
            if (isChangePrinter) {
                // Send analytics printer switch
                val analyticsEvent = AnalyticsEvent.getInstance()
                // A switch is reported through three channels: a committed counter event, a screen
                // tracker event and an analytics log entry.
                analyticsEvent.add("SwitchPrinters", 1)
                analyticsEvent.commit()
                // Send printer switch event
                ScreenTracker.getInstance().sendEvent("SwitchPrinters", "1", 1L)
                // Send printer switch
                AnalyticsTracker.logEvent("printer_switch", null)
            }
            // RESULT_OK is set even when the same printer was tapped again, and only a host that
            // is not a BaseTabActivity is finished.
            hostActivity.setResult(Activity.RESULT_OK)
            if (requireActivity() !is BaseTabActivity) {
                requireActivity().finish()
            }
        } else {
            // Item restore
            printerListView.setItemChecked(checkedPosition, true)

            // shows printer is using message dialog
            val builder = AlertDialogBuilder(requireActivity())
            builder.setMessage(R.string.n17_10_msg_used).setPositiveButton(
                R.string.n7_18_ok,
                null
            ).show()
        }
    }

    /**
     * onResume
     */
    override fun onResume() {
        super.onResume()
        // The screen is tracked under the same name on both trackers.
        ScreenTracker.trackScreen("RegisteredPrinters")
        AnalyticsTracker.logScreen("RegisteredPrinters")

        // Refreshing here picks up printers that were added or removed while the fragment was not
        // in front.
        refreshPrinterList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Printer select List adapter
     */
    class PrinterSelectListAdapter(context: Context?, onClickListener: View.OnClickListener) :
        BaseAdapter() {
        /**
         * Loads view
         */
        private val inflater: LayoutInflater

        /**
         * List of printer names
         */
        val names: ArrayList<String>

        /**
         * List of printer icons
         */
        val icons: ArrayList<Int>

        /**
         * List item delete button listener
         */
        val clickListener: View.OnClickListener

        /**
         * Constructor
         *
         * @param context Context
         */
        init {
            // names and icons start empty and are filled by refreshPrinterList after construction.
            // They are parallel lists indexed by row.
            inflater = LayoutInflater.from(context)
            names = ArrayList()
            icons = ArrayList()
            clickListener = onClickListener
        }

        /**
         * Gets count
         *
         * @return Count
         */
        override fun getCount(): Int {
            // The row count comes from names, so icons must hold at least as many entries.
            return names.size
        }

        /**
         * Gets item
         *
         * @param position Position
         * @return Item
         */
        override fun getItem(position: Int): Any {
            // This returns the position itself rather than a printer, because the row data lives
            // in names and icons.
            return position
        }

        /**
         * Gets item ID
         *
         * @param position Position
         * @return Item ID
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Gets view
         *
         * @param position Position
         * @param convertView Convert View
         * @param parent Parent
         * @return Convert View
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            // A recycled row already carries its ViewHolder in its tag, so the lookups by id
            // happen only when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_printer_select, null)
                holder = ViewHolder()
                holder.iconView =
                    convertView.findViewById(R.id.printer_select_list_item_printer_icon)
                holder.nameView = convertView.findViewById(R.id.printer_select_list_item_name)
                holder.deleteButton =
                    convertView.findViewById(R.id.printer_select_list_item_delete_button)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            // Text, icon and button state are set on every bind, because a recycled row still
            // shows another position's old values.
            holder.nameView.text = names[position]

            holder.iconView.setImageResource(icons[position])

            // Sets delete button
            holder.deleteButton.visibility = View.VISIBLE
            holder.deleteButton.isEnabled = true
            // The button's tag holds the current row position and is rewritten on every bind,
            // since rows are reused.
            holder.deleteButton.tag = position
            // A new listener is created on every bind and receives this adapter.
            holder.deleteButton.setOnClickListener(androidx.navigation.HomeCustomizeClickListener(this))

            return convertView
        }

        /**
         * List item view holder
         */
        class ViewHolder {
            /**
             * These fields are set once when a row is inflated and read back from the row's tag
             * when the row is reused.
             */
            lateinit var nameView: TextView
            lateinit var iconView: ImageView
            lateinit var deleteButton: ImageView
        }

        companion object {
            const val DEFAULT_INDEX = 0
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}
