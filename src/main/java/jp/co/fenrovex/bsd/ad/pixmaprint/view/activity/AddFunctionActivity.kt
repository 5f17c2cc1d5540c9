/*
 * Shows a full-screen list for adding functions, which slides in from the bottom and slides back
 * down on exit. onCreate binds the inflated layout by hand and builds the view model from the
 * selected printer. It fills the list with one header row followed by the printer's feature rows,
 * and starts an initializer in the lifecycle scope. It then takes the menu items built for the
 * view model's printer and drops those named in the saved-state string list. It adjusts the rest
 * for the printer's type and stores them in the view model's state as hiddenFunctions.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import app.analytics.AnalyticsLogger
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.ui.binding.AddFunctionToolbarBinding
import app.ui.binding.ListScreenBinding
import coroutines.ComparableUtils
import app.di2.AppModule
import app.printer.discovery2.PrinterDeviceInfo
import function.FunctionItem
import function.FunctionUtils
import app.ui.handlers.ActionClickListener
import app.ui.handlers.AddFunctionInitializer
import app.ui.handlers.SelectionToggler
import app.ui.handlers.ViewClickListener
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import app.di2.SettingsComponent
import printer.Printer
import app.printer.ui.HomeMenuBuilder
import app.printer.ui.PrinterFeatureAdapter
import app.printer.ui.StringListAdapter
import app.viewmodel2.AddFunctionViewModel

class AddFunctionActivity : BaseActivity() {
    lateinit var binding: ListScreenBinding
    lateinit var viewModel: AddFunctionViewModel
    /**
     * Evaluated once, on first access in onCreate when the view model factory is built. The
     * feature adapter later reuses the same printer instead of querying settings again.
     */
    val printerLazy = lazy { SettingsComponent.create(this).buildUseCase().getSelectedPrinter() }

    /**
     * Both exit paths play R.anim.bottom_down with no enter animation, which pairs with the
     * bottom_up entry set in onCreate.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.bottom_down)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.bottom_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.bottom_up, R.anim.none)
        // Bind the layout's views by hand, failing on the first one that is missing.
        val view = layoutInflater.inflate(R.layout.view_add_function, null, false)
        val layout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.layout)
            ?: throw missingView(view, R.id.layout)
        // The result is discarded: this lookup and the similar ones below only check that the view
        // is present, so a layout without it fails here.
        ViewBindings.findChildViewById<ImageView>(view, R.id.add_function_activity_on_create)
            ?: throw missingView(view, R.id.add_function_activity_on_create)
        val toolbarView = ViewBindings.findChildViewById<View>(view, R.id.toolbar_view)
            ?: throw missingView(view, R.id.toolbar_view)
        val backButton = ViewBindings.findChildViewById<ImageView>(toolbarView, R.id.back_button)
            ?: throw missingView(toolbarView, R.id.back_button)
        val doneButton = ViewBindings.findChildViewById<ImageView>(toolbarView, R.id.done_button)
            ?: throw missingView(toolbarView, R.id.done_button)
        ViewBindings.findChildViewById<TextView>(toolbarView, R.id.add_function_activity_on_create_6a8)
            ?: throw missingView(toolbarView, R.id.add_function_activity_on_create_6a8)
        ViewBindings.findChildViewById<Toolbar>(toolbarView, R.id.toolbar_6b0)
            ?: throw missingView(toolbarView, R.id.toolbar_6b0)
        // toolbarView must be a ConstraintLayout or this cast throws ClassCastException; the same
        // holds for the root view cast below.
        val toolbarBinding = AddFunctionToolbarBinding(toolbarView as ConstraintLayout, backButton, doneButton)
        val list = ViewBindings.findChildViewById<RecyclerView>(view, R.id.list)
            ?: throw missingView(view, R.id.list)
        ViewBindings.findChildViewById<TextView>(view, R.id.add_function_activity_on_create_67c)
            ?: throw missingView(view, R.id.add_function_activity_on_create_67c)
        ViewBindings.findChildViewById<View>(view, R.id.add_function_activity_on_create_6b1)
            ?: throw missingView(view, R.id.add_function_activity_on_create_6b1)
        binding = ListScreenBinding(view as ConstraintLayout, layout, toolbarBinding, list)
        // The factory needs the selected printer as a Printer, and printerLazy is first evaluated
        // here. ViewModelProvider returns the view model already kept for this activity if one
        // exists, and in that case the factory is not used.
        val factory = AddFunctionViewModel.AddFunctionViewModelFactory(
            printerLazy.value as Printer,
            AppModule.create(application).buildUseCase()
        )
        viewModel = ViewModelProvider(this, factory)
            .get(AddFunctionViewModel::class.java)
        setContentView(binding.root)
        binding.toolbarBinding.doneButton.setOnClickListener(
            ViewClickListener(this, 0)
        )
        binding.toolbarBinding.backButton.setOnClickListener(
            ActionClickListener(this, 0)
        )
        val headerLabel = getString(R.string.rear_insert_label)
        val stringAdapter = StringListAdapter(
            listOf(headerLabel)
        )
        val printerAdapter = PrinterFeatureAdapter(
            printerLazy.value as Printer,
            SelectionToggler(this)
        )
        // Adapter order sets row order: the single rear_insert_label header comes first, then the
        // printer's feature rows.
        val concatAdapter = ConcatAdapter().apply {
            addAdapter(stringAdapter)
            addAdapter(printerAdapter)
        }
        binding.list.adapter = concatAdapter
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.list.layoutManager = layoutManager
        val initializer = AddFunctionInitializer(
            this,
            printerAdapter
        )
        // Runs initializer.initialize() in lifecycleScope, so it is cancelled when the activity is
        // destroyed; it receives printerAdapter only after the adapter is attached to the list.
        ComparableUtils.launch(lifecycleScope, null, null, { initializer.initialize() }, 3)
        // The function names come from the view model's saved state; if the key is absent,
        // onCreate throws and the screen does not open.
        val names = viewModel.mHandle.get<ArrayList<String>>("KEY_FUNCTIONS_INTENT_EXTRA")
            ?: throw IllegalStateException("StringArrayListExtra must be set.")
        val excluded = FunctionUtils.fromNames(names)
        val printer = viewModel.mPrinter
        val builder = HomeMenuBuilder.buildMenuItems(
            printer,
            viewModel.settings!!
        )
        // Keeps builder order and drops each item found in excluded; for example, menu items [A,
        // B, C] with names resolving to [B] give [A, C].
        val visible = ArrayList<FunctionItem>()
        for (item in builder) {
            if (!excluded.contains(item)) {
                visible.add(item)
            }
        }
        // Only PrinterDevice and PrinterDeviceInfo get a type-specific adjustment; any other
        // printer keeps the filtered list unchanged.
        val filtered = when (printer) {
            is PrinterDevice -> FunctionUtils.adjustForIjPrinter(visible, printer)
            is PrinterDeviceInfo -> FunctionUtils.adjustForEpPrinter(visible, printer)
            else -> visible
        }
        // Retry until the new state is stored without a concurrent change in between.
        while (true) {
            val state = viewModel.stateFlow
            // Read on every pass so a retry copies the latest state; compareAndSet succeeds only
            // when the flow still holds a value equal to current.
            val current = state.value
            // copy replaces only hiddenFunctions. Other state fields are kept as read just before.
            if (state.compareAndSet(
                    current,
                    current.copy(hiddenFunctions = filtered)
                )
            ) {
                break
            }
        }
    }

    /**
     * The message carries the resource name of the id, in package:type/entry form, so the crash
     * names the missing view.
     */
    private fun missingView(parent: View, id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

    override fun onResume() {
        super.onResume()
        // Logged on every resume, including returns from other screens, not only on first display.
        AnalyticsLogger.logScreenView("AddFunctions")
    }
}
