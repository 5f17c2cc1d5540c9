/*
 * Shows a settings menu inside a PrinterConnectActivity. onCreateView inflates the layout and
 * checks that each required child view exists before creating the binding, then onViewCreated
 * starts collecting UI state, fills the menu list and asks the view model to run initCpcView.
 * addMenuItems appends an inflated row and a divider for each entry; some entries appear only when
 * the device has a camera and hasArcFeature is false, when a settings panel is available, or when
 * an SSID and password are stored. The nested confirm dialog can rebuild the list through
 * ResetViewsCallback, which clears the rows and calls addMenuItems again.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment

import app.dialog.AlertDialogBuilder
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import printer.flow.EppeLaunchCallback
import app.ui.binding.MenuFragmentBinding
import app.printer.select2.MenuUiStateCollector
import app.printer.select2.NonCancelableDialogFragment
import app.printer.select2.SelectClickListener
import app.ui.handlers.DialogClickDispatcher
import app.ui.handlers.EmptyDialogClickListenerB
import app.ui.handlers.FragmentClickListener
import app.ui.handlers.MultiActionClickListener3
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import kotlinx.coroutines.launch
import app.dialog4.DeleteWifiClickListener
import app.dialog4.DialogClickListener
import app.dialog4.MobileSettingClickListener
import app.dialog4.MultiActionClickListener
import app.consent.SecurePrefs
import app.settings.SettingsIntents
import arc.network.ArcSystemUtils
import app.viewmodel2.MenuViewModel

/**
 * @brief メニューフラグメント
 *
 */
class MenuFragment : Fragment() {

    /**
     * Lazy, so requireActivity runs on first use after the fragment is attached; the cast throws
     * if the host is a different activity.
     */
    val menuActivity: PrinterConnectActivity by lazy {
        requireActivity() as PrinterConnectActivity
    }

    /** フラグメント固有のViewModel */
    val viewModel: MenuViewModel by viewModels<MenuViewModel>({ this })

    // メニュー項目のOnClickListener
    private val clearSettingsListener = MultiActionClickListener3(this, 2)

    /**
     * Each listener is created once per fragment, so rebuilding the menu reuses the same
     * instances.
     */
    private val permissionListener = MultiActionClickListener(this, 1)

    private val wifiListener = MobileSettingClickListener(this, 1)

    private val deleteNetworkListener = DeleteWifiClickListener(this, 1)

    private val resetListener = FragmentClickListener(this, 2)

    private val helpListener: SelectClickListener = SelectClickListener(this, 0)

    private val networkInfoListener = DialogClickListener(this, 1)

    /**
     * Registered in a property initialiser because registration must happen before the fragment is
     * created; results go to EppeLaunchCallback's onActivityResult.
     */
    val settingsLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            EppeLaunchCallback(this)::onActivityResult
        )

    /** ViewBinding用変数 */
    var binding: MenuFragmentBinding? = null

    /**
     * onCreateView
     *
     * @param inflater レイアウトインフレータ
     * @param container ルートレイアウト
     * @param savedInstanceState インスタンス状態情報
     * @return 表示するView
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_menu, container, false)

        // 必須の子ビューを順に検索し、すべて揃っていればバインディングを生成する
        var id = R.id.menu_fragment_on_create_view
        // id always holds the ID being looked up, so if a check fails, the exception below names
        // the missing view.
        val firstTextView = ViewBindings.findChildViewById<TextView>(view, id)
        if (firstTextView != null) {
            id = R.id.inner_layout
            val innerLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id)
            if (innerLayout != null) {
                id = R.id.menu_fragment_on_create_view_1f6
                // Some views are only checked for presence and are not kept in the binding.
                if (ViewBindings.findChildViewById<ImageView>(view, id) != null) {
                    id = R.id.second_text_view
                    val secondTextView = ViewBindings.findChildViewById<TextView>(view, id)
                    if (secondTextView != null) {
                        id = R.id.menu_fragment_on_create_view_1fc
                        if (ViewBindings.findChildViewById<TextView>(view, id) != null) {
                            id = R.id.menu_fragment_on_create_view_1fd
                            if (ViewBindings.findChildViewById<Space>(view, id) != null) {
                                id = R.id.scan_and_print_button
                                val thirdTextView = ViewBindings.findChildViewById<TextView>(view, id)
                                if (thirdTextView != null) {
                                    id = R.id.menu_fragment_on_create_view_36f
                                    if (ViewBindings.findChildViewById<View>(view, id) != null) {
                                        id = R.id.menu_root_layout
                                        val menuRootLayout = ViewBindings.findChildViewById<LinearLayout>(view, id)
                                        if (menuRootLayout != null) {
                                            // The cast requires the layout root to be a
                                            // ConstraintLayout; the binding keeps the root plus
                                            // five child views.
                                            val root = view as ConstraintLayout
                                            binding = MenuFragmentBinding(
                                                root, firstTextView, innerLayout,
                                                secondTextView, thirdTextView, menuRootLayout
                                            )
                                            return root
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns that ID into a readable
        // resource name for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the old view tree be released while the fragment instance
        // lives on.
        binding = null
    }

    override fun onResume() {
        super.onResume()

        // On first display onViewCreated and then onResume both launch this, so initCpcView runs
        // twice; each later resume runs it once.
        viewModel.viewModelScope.launch {
            viewModel.initCpcView()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // lifecycleScope belongs to the fragment, not its view, so this collector runs until the
        // fragment is destroyed.
        lifecycleScope.launch {
            MenuUiStateCollector(this@MenuFragment).collect()
        }

        // メニューリストを追加
        addMenuItems()

        // Launched in the view model's scope, so the call keeps running even after this fragment's
        // view is destroyed.
        viewModel.viewModelScope.launch {
            viewModel.initCpcView()
        }
    }

    /** Closes the progress dialog that the menu's events show under the tag "dialog". */
    fun dismissProgressDialog() {
        // Looked up in the activity's fragment manager, not this fragment's child manager; a
        // fragment with that tag that is not a DialogFragment is left alone.
        val dialog = menuActivity.supportFragmentManager.findFragmentByTag("dialog")
        // dismissAllowingStateLoss avoids an exception when the activity has already saved its
        // state.
        if (dialog is DialogFragment) dialog.dismissAllowingStateLoss()
    }

    /**
     * メニュー項目Viewを追加する
     *
     * @param titleId タイトル文字列のリソースID
     * @param listener ボタンのOnClickListener
     */
    fun addMenuItem(@StringRes titleId: Int, listener: View.OnClickListener?) {
        // Throws if called before onCreateView or after onDestroyView, because the binding is then
        // null.
        val parentLayout = binding!!.menuRootLayout
        // Inflated with a null parent, so the row's root layout parameters are not applied and
        // addView gives it the parent's defaults.
        val child = layoutInflater.inflate(R.layout.menu_item, null)
        child.setOnClickListener(listener)
        val textView = child.findViewById<TextView>(R.id.menu_item_text_view)!!
        textView.setText(titleId)
        parentLayout.addView(child)
        // Each row is followed by a divider, so n entries add 2n children; seven entries make
        // fourteen.
        parentLayout.addView(layoutInflater.inflate(R.layout.menu_line, null))
    }

    /**
     * メニューの項目を登録する
     *
     */
    fun addMenuItems() {
        // Call order is display order: four entries always appear and three are conditional, so
        // the menu has between four and seven rows.
        addMenuItem(R.string.menu_item_network, networkInfoListener)

        addMenuItem(R.string.menu_item_clear_settings, clearSettingsListener)

        // The permission entry appears only when hasCamera is true and hasArcFeature is false.
        if (SettingsIntents.hasCamera() && !ArcSystemUtils.hasArcFeature(
                requireContext()
            )) {
            addMenuItem(R.string.menu_item_permission_setting, permissionListener)
        }

        if (SettingsIntents.isSettingsPanelAvailable(1, requireContext())) {
            addMenuItem(R.string.menu_item_other_settings, wifiListener)
        }

        // SSIDとパスワードが保存されている場合のみ表示
        val sharePref = SecurePrefs.openSecurePreferences(requireContext())

        // A null preferences object hides the entry just like a missing key; both keys must be
        // present.
        if (sharePref != null && sharePref.contains("preference_key_ssid") && sharePref.contains(
                "preference_key_password")) {
            addMenuItem(R.string.menu_item_reset, deleteNetworkListener)
        }

        // These two always come last, whichever conditional entries were added above them.
        addMenuItem(R.string.menu_item_delete_old_app, resetListener)
        addMenuItem(R.string.menu_item_help, helpListener)
    }

    /**
     * ネットワーク設定情報削除の確認ダイアログ
     *
     */
    class DeleteNetworkSettingConfirmDialog() : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The dialog returned by the superclass is discarded in favour of the one built below.
            super.onCreateDialog(savedInstanceState)
            // The callback rebuilds the MenuFragment whose child manager shows this dialog. It is
            // not kept in the arguments, which the saved state must be able to write.
            // Set before the dialog is built; reading it earlier throws because it is lateinit.
            positiveButtonCallback = ResetViewsCallback(requireParentFragment() as MenuFragment)
            return AlertDialogBuilder(requireActivity())
                .setMessage(R.string.settings_reset_message)
                .setPositiveButton(
                    R.string.ok,
                    DialogClickDispatcher(this, 1)
                )
                .setNegativeButton(R.string.cancel, EmptyDialogClickListenerB())
                .create()
        }

        /**
         * A one-method hook for the OK action; ResetViewsCallback is the implementation assigned
         * in onCreateDialog.
         */
        interface PositiveButtonCallback {
            fun onPositiveButtonClick()
        }

        /**
         * Reassigned each time onCreateDialog runs, so a recreated dialog points at the current
         * MenuFragment instance.
         */
        lateinit var positiveButtonCallback: PositiveButtonCallback
    }

    /**
     * Builds a message dialog with a single close button that has no click listener attached.
     */
    class NoticeDialogFragment() : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialogBuilder(requireContext())
                .setMessage(R.string.msg_cpc_enabled_on_google_play)
                .setPositiveButton(R.string.close, null)
                .create()
    }

    /**
     * Rebuilds the menu from scratch, so entries whose conditions have changed, such as a removed
     * stored SSID and password, appear or disappear.
     */
    class ResetViewsCallback(private val fragment: MenuFragment) :
        DeleteNetworkSettingConfirmDialog.PositiveButtonCallback {
        override fun onPositiveButtonClick() {
            val menuRoot = fragment.binding!!.menuRootLayout
            // Removing all children, dividers included, before calling addMenuItems keeps rows
            // from being duplicated.
            menuRoot.removeAllViews()
            fragment.addMenuItems()
        }
    }
}
