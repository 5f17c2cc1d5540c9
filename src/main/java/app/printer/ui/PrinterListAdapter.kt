/*
 * Shows the printer list in a RecyclerView, one JobStatusBinding row per printer held by the
 * SelectFragment's printer manager. Binding a row registers its holder under the printer's MAC
 * address and sets the icon and name. It then sets badge, info, edit and status visibility from
 * the printer's type and stored preferences. The public setters let other code change a row later
 * by MAC address. Each one finds the holder in viewHoldersByMac, stores it in
 * homePrinterViewHolder and changes views only after the first bind. The lateinit fields must be
 * assigned, and listener.delegate must be a SelectFragment, before the list is laid out.
 */
package app.printer.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.renneria.cpc.CpcAuthUtils
import app.obratia.PrinterDevice as CpnpPrinter
import app.printer.discovery2.PrintServerDeviceInfo
import app.printer.discovery2.PrinterDeviceInfo
import printer.Printer
import app.printer.select2.ErrorCallbackForwarder
import app.printer.select2.ResumeHolder
import app.ui.binding.JobStatusBinding
import app.ui.handlers.MultiActionClickListener2
import app.webarchive.DeviceIconMapper
import coroutines.DispatcherHolder
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

class PrinterListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Maps a printer MAC address to the holder currently showing it. Values are cast to
     * PrinterViewHolder on lookup, and binding leaves each holder under only its current printer's
     * key.
     */
    lateinit var viewHoldersByMac: LinkedHashMap<String?, Any>

    /**
     * Holds the last holder found by any setter. onBindViewHolder relies on it pointing at the row
     * being bound when it hides the badges of manually registered devices.
     */
    lateinit var homePrinterViewHolder: PrinterViewHolder

    lateinit var listener: ErrorCallbackForwarder
    lateinit var helper: ResumeHolder
    /**
     * Stays false until the first bind, so every setter does nothing before then; nothing in this
     * class sets it back to false.
     */
    private var isAttached = false

    class PrinterViewHolder(val binding: JobStatusBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = JobStatusBinding.inflate(inflater, parent, false)
        return PrinterViewHolder(binding)
    }

    override fun getItemCount(): Int {
        // Counts the printers of the delegate's printer manager. The cast throws if
        // listener.delegate is not a SelectFragment.
        val listScan =
            (listener.delegate as SelectFragment).mainActivity.printerRepository.printerManager.printers
        return listScan.count()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as PrinterViewHolder
        val adapterPosition = position
        val listScan =
            (listener.delegate as SelectFragment).mainActivity.printerRepository
        // Fetched from the repository by position and asserted non-null, so a null printer at this
        // position throws.
        val printer= listScan.getPrinter(adapterPosition)!!
        // A recycled holder may still be registered under the MAC of the printer it showed before.
        // Removing it by identity first keeps later setter calls for that old printer from
        // touching this row.
        viewHoldersByMac.values.removeAll { it === viewHolder }
        viewHoldersByMac[printer.macAddress] = viewHolder
        isAttached = true
        val itemRowBinding = viewHolder.binding
        itemRowBinding.iconStatus.setImageResource(
            DeviceIconMapper.getDeviceIconRes(printer),
        )
        itemRowBinding.titleText.text = printer.nickname


        val clickListener = MultiActionClickListener2(
            this,
            3
        )
        itemRowBinding.container.setOnClickListener(clickListener)
        // Visibility values are the View constants: 0 VISIBLE, 4 INVISIBLE, 8 GONE. Both groups
        // start GONE, and these calls also leave homePrinterViewHolder pointing at this row.
        setEditVisibility(8, printer.macAddress)
        setInfoVisibility(8, printer.macAddress)

        // Edit badge only for CPC-capable printers whose balloon guide is not completed yet
        if ((printer is IjCsPrinterExtension && (printer as IjCsPrinterExtension).getCpcSupport() == 1 && !MyApplication.getAppContext()
                .getPackageManager().hasSystemFeature("org.chromium.arc")
                    ) &&
            (printer is IjCsPrinterExtension && !(printer as IjCsPrinterExtension).getIsCvBalloonGuideCompleted()) &&
            (printer is IjCsPrinterExtension && (printer as IjCsPrinterExtension).getCpcSupport() == 1 && !MyApplication.getAppContext()
                .getPackageManager().hasSystemFeature("org.chromium.arc"))
        ) {
            setEditVisibility(0, printer.macAddress)
        } else {
            // Reached when the edit condition fails. The info group is shown until the
            // printer_icon_tap preferences have key_printer_icon_tap set; the key reads as false
            // when absent.
            if (!MyApplication.getAppContext()
                    .getSharedPreferences("printer_icon_tap", 0)
                    .getBoolean("key_printer_icon_tap", false)
            ) {
                setInfoVisibility(0, printer.macAddress)
            }
        }
        // A CpnpPrinter hides both badge pairs, making footer, action icon, subtitle and progress
        // bar INVISIBLE.
        if (printer is CpnpPrinter) {
            setLowerBadgesVisibility(
                4, 4,
                (printer as Printer).macAddress
            )
            setUpperBadgesVisibility(
                4, 4,
                (printer as Printer).macAddress
            )
        } else if (printer is jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice) {
            // With getProtocolSearching() equal to 0, both pairs are hidden. Otherwise only footer
            // and action icon are hidden, and subtitle and progress bar keep the visibility they
            // already had.
            if ((printer as jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice).getProtocolSearching() === 0) {
                setLowerBadgesVisibility(
                    4, 4,
                    (printer as jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice).macAddress
                )
                setUpperBadgesVisibility(
                    4, 4,
                    (printer as jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice).macAddress
                )
            } else {
                setLowerBadgesVisibility(
                    4, 4,
                    (printer as jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice).macAddress
                )
            }
        } else if (printer is PrinterDeviceInfo ||
            printer is PrintServerDeviceInfo
        ) {
            // Both info wrappers expose a CNMLDevice; only whether it was registered manually
            // decides what is hidden below.
            val obj3: CNMLDevice
            if (printer is PrinterDeviceInfo) {
                obj3 = (printer as PrinterDeviceInfo).device
            } else {
                obj3 = (printer as PrintServerDeviceInfo).device
            }

            if (obj3.isManuallyRegister) {
                // Hides all four badge views directly instead of through the setters.
                // homePrinterViewHolder points at this row because the setter calls above looked
                // up this printer's MAC.
                homePrinterViewHolder.binding.footerText.visibility = View.INVISIBLE
                homePrinterViewHolder.binding.iconAction.visibility = View.INVISIBLE
                homePrinterViewHolder.binding.subtitleText.visibility = View.INVISIBLE
                homePrinterViewHolder.binding.progressBar.visibility = View.INVISIBLE
            } else {
                setLowerBadgesVisibility(
                    4, 4,
                    printer.macAddress
                )
            }
        } else {
            // Any other printer type only has its footer and action icon hidden.
            setLowerBadgesVisibility(4, 4, printer.macAddress)
        }

        val sharedPreferences =
            MyApplication
                .getAppContext()
                .getSharedPreferences("CANON_ID_TOKEN_MANAGER", 0)
        val homeScreenUiGate = DispatcherHolder.dispatcher
        val cpcAuthUtils =
            CpcAuthUtils()
        val sharedPreferences2 =
            MyApplication
                .getAppContext()
                .getSharedPreferences("cpc_printer_preferences", 0)
        val cpcPrinterPrefs =
            MyApplication.getAppContext()
                .getSharedPreferences("canon_id_preferences", 0)
        val sharedPreferences3 =
            MyApplication
                .getAppContext()
                .getSharedPreferences("canon_id_support_status_preference", 0)

        // The progress row is shown only for an IjCsPrinterExtension whose getCpcNavigationState()
        // is 3 while KEY_IS_LOGGED_IN is true in the preferences held by cpcPrinterPrefs. Every
        // other printer gets it GONE.
        if (printer is IjCsPrinterExtension &&
            ((printer as IjCsPrinterExtension).getCpcNavigationState()
                    === 3) &&
            cpcPrinterPrefs
                .getBoolean(
                    "KEY_IS_LOGGED_IN",
                    false
                )
        ) {
            setStatusVisibility(0, (printer as IjCsPrinterExtension).macAddress)
        } else {
            setStatusVisibility(8, printer.macAddress)
        }
    }

    /**
     * Sets footer text and action icon visibility for the row bound to key. Like every setter
     * below, it does nothing for an unknown key or before the first bind, and it leaves
     * homePrinterViewHolder on the row it found.
     */
    fun setLowerBadgesVisibility(visibility: Int, visibility2: Int, key: String) {
        if (viewHoldersByMac[key] != null) {
            homePrinterViewHolder =
                viewHoldersByMac.get(key) as PrinterViewHolder
            if (isAttached) {
                homePrinterViewHolder.binding.footerText.visibility = visibility
                homePrinterViewHolder.binding.iconAction.visibility = visibility2
            }
        }
    }

    /**
     * Same lookup as above, applied to subtitle text and progress bar.
     */
    fun setUpperBadgesVisibility(visibility: Int, visibility2: Int, key: String) {
        if (viewHoldersByMac[key] != null) {
            homePrinterViewHolder =
                viewHoldersByMac.get(key) as PrinterViewHolder
            if (isAttached) {
                homePrinterViewHolder.binding.subtitleText.visibility = visibility
                homePrinterViewHolder.binding.progressBar.visibility = visibility2
            }
        }
    }

    /**
     * Applies i to groupBottom, the group that binding shows as the edit badge.
     */
    fun setEditVisibility(i: Int, str: String?) {
        if (viewHoldersByMac[str] != null) {
            homePrinterViewHolder =
                viewHoldersByMac.get(str) as PrinterViewHolder
            if (isAttached) {
                homePrinterViewHolder.binding.groupBottom.visibility = i
            }
        }
    }

    /**
     * Applies i to groupTop, the group that binding shows as the info badge.
     */
    fun setInfoVisibility(i: Int, str: String?) {
        if (viewHoldersByMac[str] != null) {
            homePrinterViewHolder =
                viewHoldersByMac.get(str) as PrinterViewHolder
            if (isAttached) {
                homePrinterViewHolder.binding.groupTop.visibility = i
            }
        }
    }

    /**
     * Controls the device icon and title, which binding itself never hides.
     */
    fun setRowBadgesVisibility(visibility: Int, visibility2: Int, str: String?) {
        if (viewHoldersByMac[str] != null) {
            homePrinterViewHolder =
                viewHoldersByMac.get(str) as PrinterViewHolder
            if (isAttached) {
                homePrinterViewHolder.binding.iconStatus.visibility = visibility
                homePrinterViewHolder.binding.titleText.visibility = visibility2
            }
        }
    }

    fun setStatusVisibility(i: Int, str: String?) {
        if (viewHoldersByMac[str] != null) {
            homePrinterViewHolder = viewHoldersByMac[str] as PrinterViewHolder
            if (isAttached) {
                homePrinterViewHolder.binding.progressRow.visibility = i
            }
        }
    }

    /**
     * Makes the action icon and footer visible, then uses i to pick the icon, the text and which
     * of the right, left and center buttons shows. Cases 0 (error), 1 and 5 (warning) hide all
     * three buttons. Cases 2, 3 and 4 show the connection-info icon with the right, left or center
     * button visible. For example, i = 3 gives iconRight INVISIBLE, iconLeft VISIBLE and
     * iconCenter INVISIBLE. Any other i only makes the two views visible and keeps their old image
     * and text.
     */
    fun updateStatusIcon(i: Int, str: String?) {
        if (viewHoldersByMac[str] != null) {
            homePrinterViewHolder =
                viewHoldersByMac[str] as PrinterViewHolder
            if (isAttached) {
                homePrinterViewHolder.binding.iconAction.visibility = View.VISIBLE
                homePrinterViewHolder.binding.footerText.visibility = View.VISIBLE
                when (i) {
                    0 -> {
                        // setButtonsVisibility reassigns homePrinterViewHolder to the same holder,
                        // so the image and text lines below still address this row.
                        setButtonsVisibility(4, 4, 4, str)
                        homePrinterViewHolder.binding.iconAction.setImageResource(R.drawable.err_id_48)
                        homePrinterViewHolder.binding.footerText.setText(R.string.JobErrorText)
                    }

                    1 -> {
                        setButtonsVisibility(4, 4, 4, str)
                        homePrinterViewHolder.binding.iconAction.setImageResource(R.drawable.warn_icon_48)
                        homePrinterViewHolder.binding.footerText.setText(R.string.JobWarningText)
                    }

                    2 -> {
                        setButtonsVisibility(0, 4, 4, str)
                        homePrinterViewHolder.binding.iconAction.setImageResource(R.drawable.ic_information_84_dr)
                        homePrinterViewHolder.binding.footerText.setText(R.string.printer_list_cn_connection_info)
                    }

                    3 -> {
                        setButtonsVisibility(4, 0, 4, str)
                        homePrinterViewHolder.binding.iconAction.setImageResource(R.drawable.ic_information_84_dr)
                        homePrinterViewHolder.binding.footerText.setText(R.string.printer_list_cn_connection_info)
                    }

                    4 -> {
                        setButtonsVisibility(4, 4, 0, str)
                        homePrinterViewHolder.binding.iconAction.setImageResource(R.drawable.ic_information_84_dr)
                        homePrinterViewHolder.binding.footerText.setText(R.string.printer_list_cn_connection_info)
                    }

                    5 -> {
                        setButtonsVisibility(4, 4, 4, str)
                        homePrinterViewHolder.binding.iconAction.setImageResource(R.drawable.warn_icon_48)
                        homePrinterViewHolder.binding.footerText.setText(R.string.JobWarningText)
                    }
                }
            }
        }
    }

    /**
     * i, i2 and i3 go to iconRight, iconLeft and iconCenter in that order.
     */
    fun setButtonsVisibility(i: Int, i2: Int, i3: Int, str: String?) {
        if (viewHoldersByMac[str] != null) {
            homePrinterViewHolder =
                viewHoldersByMac[str] as PrinterViewHolder
            if (isAttached) {
                homePrinterViewHolder.binding.iconRight.visibility = i
                homePrinterViewHolder.binding.iconLeft.visibility = i2
                homePrinterViewHolder.binding.iconCenter.visibility =
                    i3
            }
        }
    }
}
