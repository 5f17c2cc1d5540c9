/*
 * Edits the ordered list of home-screen functions for the printer currently selected in
 * printerRepository. The lazy values chain together: the first getFunctions call resolves the
 * printer, loads its saved menu items through HomeMenuBuilder and copies them into a mutable list,
 * and the footer adapter wraps that same list. Functions picked in AddFunctionActivity are
 * appended to it, and an ItemTouchHelper with ReorderTouchCallback is attached for reordering. The
 * save icon writes the list under the printer's macAddress and finishes with RESULT_OK, while back
 * and the left icon open a confirmation dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import com.google.android.material.floatingactionbutton.FloatingActionButton

import app.analytics.AnalyticsLogger
import app.prefs.NamedPrefStore
import app.ui.binding.FabListBinding
import app.ui.binding.LayoutBinding
import app.ui.handlers.EmptyDialogClickListener
import app.ui.handlers.FinishOnClickListener2
import app.ui.handlers.HeaderSpanSizeLookup
import app.ui.handlers.ReorderTouchCallback
import app.printer.select2.NonCancelableDialogFragment
import app.printer.ui.CustomizeAdapter
import app.printer.ui.FunctionListAdapter
import app.printer.ui.HomeMenuBuilder
import app.di2.AppModule
import app.prefs.FunctionListStore
import function.PreferencesFunctionsSaver
import app.printer.ui.UiUtils
import function.FunctionItem
import function.FunctionUtils
import printer.Printer
import app.dialog.AlertDialogBuilder

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

/**
 * HOME画面カスタマイズ
 */
@StabilityInferred(parameters = 0)
class HomeCustomizeActivity : PrinterConnectActivity() {

    /**
     * Set in onCreate from views looked up by hand; reading it earlier throws.
     */
    lateinit var mBinding: FabListBinding

    /**
     * Throws if no printer is selected; the first call to getStorageSettings, getFunctions or the
     * footer adapter triggers it.
     */
    private val storageLazy = lazy {
        printerRepository.getSelectedPrinter()!!
    }

    /**
     * A mutable copy, so adds and reorders change this list and not the list HomeMenuBuilder
     * returned.
     */
    private val functionsLazy = lazy {
        ArrayList(categoryLazy.value)
    }

    fun getStorageSettings(): Printer {
        return storageLazy.value
    }

    fun getFunctions(): MutableList<FunctionItem> {
        return functionsLazy.value
    }

    /**
     * Holds the guide flags that onCreate reads and writes.
     */
    val guidePrefs: NamedPrefStore = NamedPrefStore(MyApplication.getAppContext(), "CustomizeGuideSettings")

    /**
     * Registered while the activity is being constructed, since the result API requires
     * registration before the activity is started.
     */
    val addFunctionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode != RESULT_OK) return@registerForActivityResult
            // Non-OK results and results without the string list are ignored.
            val intent = result.data?.getStringArrayListExtra("KEY_RESULT_INTENT_EXTRA") ?: return@registerForActivityResult
            val storage = getStorageSettings()

            // 末尾に追加
            getFunctions().addAll(intent.mapNotNull { FunctionItem.fromName(it) })

            // Redraws the footer from the cached list returned by getFunctions.
            footerAdapterLazy.value.notifyDataSetChanged()
        }

    val recentLazy = lazy {
        // Saver backed by the CustomizeHomePreferences store; the save icon is its only user.
        PreferencesFunctionsSaver(FunctionListStore(this, "CustomizeHomePreferences"))
    }
    val categoryLazy = lazy {
        // Loaded once per activity instance; later edits exist only in the list returned by
        // getFunctions until saved.
        HomeMenuBuilder.getSavedMenuItems(getStorageSettings(), AppModule.create(application).buildUseCase())
    }

    /**
     * Built over the same list object, so changes to it reach the adapter once it is notified.
     */
    val footerAdapterLazy = lazy { FunctionListAdapter(getFunctions(), getStorageSettings()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.view_home_customize, null, false)
        // Each required view is looked up by id, and a missing one throws with its resource name;
        // home_customize_activity_on_create and toolbar are only checked for presence.
        val header = ViewBindings.findChildViewById<View>(root, R.id.header)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.header))
        val leftIcon = ViewBindings.findChildViewById<ImageView>(header, R.id.left_icon)
            ?: throw NullPointerException("Missing required view with ID: " + header.resources.getResourceName(R.id.left_icon))
        val rightIcon = ViewBindings.findChildViewById<ImageView>(header, R.id.right_icon)
            ?: throw NullPointerException("Missing required view with ID: " + header.resources.getResourceName(R.id.right_icon))
        ViewBindings.findChildViewById<TextView>(header, R.id.home_customize_activity_on_create)
            ?: throw NullPointerException("Missing required view with ID: " + header.resources.getResourceName(R.id.home_customize_activity_on_create))
        ViewBindings.findChildViewById<Toolbar>(header, R.id.toolbar)
            ?: throw NullPointerException("Missing required view with ID: " + header.resources.getResourceName(R.id.toolbar))
        val headerBinding = LayoutBinding(header as ConstraintLayout, leftIcon, rightIcon)
        val addButton = ViewBindings.findChildViewById<FloatingActionButton>(root, R.id.add_button)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.add_button))
        val layout = root as ConstraintLayout
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(root, R.id.recycler_view)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.recycler_view))
        ViewBindings.findChildViewById<View>(root, R.id.add_function_activity_on_create_6b1)
        mBinding = FabListBinding(layout, headerBinding, addButton, recyclerView)
        setContentView(layout)

        // 機能一覧が無い場合は機能追加画面へ
        if (getFunctions().isEmpty()) {
            // Reached when the saved list is empty, so the add screen opens at once with an empty
            // name list.
            val intent = Intent(this, AddFunctionActivity::class.java)
            intent.putStringArrayListExtra("KEY_FUNCTIONS_INTENT_EXTRA", FunctionUtils.toNames(getFunctions()))
            addFunctionLauncher.launch(intent)
        }

        // リスト
        val dragHintListener = DragGuideCallback()
        // The header adapter gets the stored drag-and-drop guide flag, which defaults to false
        // when it was never saved.
        val customizeAdapter = CustomizeAdapter(
            guidePrefs.preferences.getBoolean("key_is_deleted_drag_and_drop_guide", false),
            dragHintListener
        )
        // With isolateViewTypes off, both adapters share one view-type space, so equal type ids
        // from the header and footer adapters are treated as the same kind of holder.
        val config = ConcatAdapter.Config.Builder().setIsolateViewTypes(false).build()
        val concatAdapter = ConcatAdapter(config)
        concatAdapter.addAdapter(customizeAdapter)
        concatAdapter.addAdapter(footerAdapterLazy.value)

        mBinding.recyclerView.adapter = concatAdapter

        val spanCount = UiUtils.getGridColumns(this)
        val layoutManager = GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false)
        layoutManager.spanSizeLookup = HeaderSpanSizeLookup(concatAdapter, spanCount)
        mBinding.recyclerView.layoutManager = layoutManager

        // 並び替え
        val callBack: ItemTouchHelper.Callback = ReorderTouchCallback(this)
        val touchHelper = ItemTouchHelper(callBack)
        touchHelper.attachToRecyclerView(mBinding.recyclerView)

        // 登録
        mBinding.addButton.setOnClickListener {
            val intent = Intent(this@HomeCustomizeActivity, AddFunctionActivity::class.java)
            // 現在登録されている機能一覧を渡す
            intent.putStringArrayListExtra("KEY_FUNCTIONS_INTENT_EXTRA", FunctionUtils.toNames(getFunctions()))
            addFunctionLauncher.launch(intent)
        }

        // 保存
        mBinding.loadingState.rightIcon.setOnClickListener { v: View ->
            getStorageSettings().apply {
                // Writes under the selected printer's macAddress, then returns RESULT_OK; this is
                // the only place the list is saved.
                recentLazy.value.saveFunctions(macAddress, getFunctions())
            }

            setResult(RESULT_OK)
            finish()
        }

        // 戻る
        mBinding.loadingState.leftIcon.setOnClickListener { v: View ->
            onBackPressed()
        }

        // 表示済みを記録
        if (!guidePrefs.preferences.getBoolean("key_is_shown_customize_view", false)) {
            // Stored only on the first opening; later visits find it already true.
            guidePrefs.putBoolean(true, "key_is_shown_customize_view")
        }
    }

    override fun onBackPressed() {
        // Both the back key and the left icon end here, so leaving without the save icon asks for
        // confirmation first.
        CustomizeReturnDialog().show(supportFragmentManager, "tag_dialog_customize_return")
    }


    override fun onResume() {
        super.onResume()
        AnalyticsLogger.logScreenView("Customize")
    }

    @StabilityInferred(parameters = 1)
    class CustomizeReturnDialog : NonCancelableDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)

            // OK goes to FinishOnClickListener2 with this fragment, and Cancel goes to
            // EmptyDialogClickListener.
            return AlertDialogBuilder(context)
                .setMessage(getString(R.string.msg_dialog_customize_return))
                .setPositiveButton(R.string.ok, FinishOnClickListener2(this, 0))
                .setNegativeButton(R.string.cancel, EmptyDialogClickListener())
                .create()
        }
    }

    /**
     * Passed to CustomizeAdapter; it exposes only the outer activity.
     */
    inner class DragGuideCallback {
        val activity get() = this@HomeCustomizeActivity
    }

    companion object {
        /** Format version of the saved home function list (key_preferences_version). */
        const val PARAMETERS_VERSION = 3
    }
}
