/*
 * Builds a settings menu as a vertical list of tappable rows inside a scroll view, showing some
 * rows only when the device or stored preferences allow them. Each row's click listener either
 * pushes another fragment through the hosting ToolbarActivity or shows a dialog in this fragment's
 * child fragment manager. Confirming the network-setting deletion clears the saved Wi-Fi
 * credentials and then rebuilds the whole list. The view binding is only valid between
 * onCreateView and onDestroyView.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.dialog.AlertDialogBuilder
import java.io.Serializable
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity
import ld.PrinterInfoLoader
import qd.DeviceFeatures
import app.printer.select2.BaseDialogFragment
import tc.DismissClickListener
import wa.WifiSettings
import ya.FragmentMenuBinding

class MenuFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the !! reads in addMenuItem and
     * onDeleteNetworkSettingConfirmed assume a view currently exists.
     */
    private var binding: FragmentMenuBinding? = null
    /**
     * Cast on first use, so a host activity of another type fails only when a row is clicked.
     */
    private val toolbarActivity: ToolbarActivity by lazy {
        requireActivity() as ToolbarActivity
    }

    private val helper: PrinterInfoLoader by lazy {
        PrinterInfoLoader(requireContext())
    }

    private val applicationVersionListener: View.OnClickListener = View.OnClickListener {
        val dialog = ApplicationVersionDialog()
        // Showing it in the child fragment manager makes this fragment the dialog's
        // parentFragment.
        dialog.show(childFragmentManager, dialog::class.java.simpleName)
    }

    private val notificationSettingListener: View.OnClickListener = View.OnClickListener {
        toolbarActivity.addFragment(NotificationSettingFragment())
    }

    private val smartDeviceSettingListener: View.OnClickListener = View.OnClickListener {
        toolbarActivity.addFragment(SmartDeviceSettingFragment())
    }

    private val deleteNetworkSettingListener: View.OnClickListener = View.OnClickListener {
        // The child fragment manager matters here: the dialog's default callback finds this
        // fragment through parentFragment.
        val dialog = DeleteNetworkSettingConfirmDialog()
        dialog.show(childFragmentManager, dialog::class.java.simpleName)
    }

    /**
     * Removing all views first is required because addMenuItems only appends. Rebuilding drops the
     * delete row, since both credential keys are now gone.
     */
    private fun onDeleteNetworkSettingConfirmed() {
        helper.setRegisteredNetwork(false)
        // If getPreferences returns null, the safe calls skip the removal, but the flag is still
        // cleared and the list is still rebuilt.
        WifiSettings.getPreferences(requireContext())?.edit()?.remove("preference_key_ssid")?.remove("preference_key_password")?.apply()
        binding!!.menuRootLayout.removeAllViews()
        addMenuItems()
    }

    private val newsListener: View.OnClickListener = View.OnClickListener {
        toolbarActivity.addFragment(NewsFragment())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_menu, container, false)
        val menuRootLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.menu_root_layout)
        // Builds the binding by hand and throws with the resource name when the layout lacks the
        // menu container.
        if (menuRootLayout == null) {
            val resourceName = view.resources.getResourceName(R.id.menu_root_layout)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        // Assumes the layout's root view is a ScrollView.
        val root = view as ScrollView
        binding = FragmentMenuBinding(root, menuRootLayout)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A recreated view starts empty, so the rows are added again on every view creation.
        addMenuItems()
    }

    @SuppressLint("InflateParams")
    fun addMenuItem(@StringRes title: Int, listener: View.OnClickListener) {
        val menuRootLayout: LinearLayout = binding!!.menuRootLayout

        // Inflated without a parent, so the item's root layout params are ignored and addView
        // applies the LinearLayout defaults.
        val view: View = layoutInflater.inflate(R.layout.menu_item, null)
        view.setOnClickListener(listener)

        val textView = view.findViewById<TextView>(R.id.menu_title)
        textView.setText(title)

        menuRootLayout.addView(view)

        // A divider follows every row, including the last one.
        menuRootLayout.addView(layoutInflater.inflate(R.layout.divider, null))
    }

    /**
     * Rows appear in a fixed order, and the version and news rows are always shown. For example,
     * with no camera, the feature check false and only an SSID saved, the list holds two rows,
     * each followed by its divider.
     */
    fun addMenuItems() {
        addMenuItem(R.string.n65_2_application_version, applicationVersionListener)

        if (Camera.getNumberOfCameras() > 0) {
            addMenuItem(R.string.n51_8_notification_setting, notificationSettingListener)
        }

        if (DeviceFeatures.isAvailable(requireContext(), 1)) {
            addMenuItem(R.string.n101_3_func_smart_device_setting_title, smartDeviceSettingListener)
        }

        // Delete registration information of network.
        val preferences = WifiSettings.getPreferences(requireContext())
        // Both the SSID and the password keys must be present before the delete row is offered.
        if (preferences != null && preferences.contains("preference_key_ssid") && preferences.contains("preference_key_password")) {
            addMenuItem(R.string.wifi_setting_data_delete_button, deleteNetworkSettingListener)
        }

        addMenuItem(R.string.news, newsListener)
    }

    class UnavailableAreaDialog : BaseDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The OK button has a null listener, so tapping it just closes the dialog.
            return AlertDialogBuilder(requireContext())
                    .setMessage(R.string.n163_6_unavailable_in_this_area)
                    .setPositiveButton(R.string.n7_18_ok, null)
                    .create()
        }
    }

    class DeleteNetworkSettingConfirmDialog : BaseDialogFragment() {
        private var callback: PositiveButtonCallback? = null

        /**
         * Being Serializable lets a callback be stored in the arguments Bundle under
         * DIALOG_CALLBACK_KEY.
         */
        fun interface PositiveButtonCallback : Serializable {
            fun onConfirm()
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)
            // API 33 and later use the typed getSerializable. Without a callback argument, the
            // parent MenuFragment handles the confirmation.
            callback = (if (Build.VERSION.SDK_INT >= 33) {
                arguments?.getSerializable(DIALOG_CALLBACK_KEY, PositiveButtonCallback::class.java)
            } else {
                @Suppress("DEPRECATION")
                arguments?.getSerializable(DIALOG_CALLBACK_KEY) as? PositiveButtonCallback
            }) ?: PositiveButtonCallback { (parentFragment as? MenuFragment)?.onDeleteNetworkSettingConfirmed() }
            return AlertDialogBuilder(requireActivity())
                    .setMessage(R.string.check_wifi_setting_data_delete)
                    .setPositiveButton(R.string.n69_28_yes) { _, _ -> (callback ?: PositiveButtonCallback { }).onConfirm() }
                    .setNegativeButton(R.string.n69_29_no, DismissClickListener.instance)
                    .create()
        }

        companion object {

            /**
             * The arguments key that onCreateDialog reads the optional confirmation callback from.
             */
            private const val DIALOG_CALLBACK_KEY = "callback_key"
        }
    }
}
