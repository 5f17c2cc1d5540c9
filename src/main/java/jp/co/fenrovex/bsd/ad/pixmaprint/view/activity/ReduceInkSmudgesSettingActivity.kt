/*
 * Lets the user pick a reduce-ink-smudges level for the selected printer and sends it. Each of the
 * three rows calls setReduceInkSmudgesSettings with a level: LOW 2, MEDIUM 3, HIGH 4. That method
 * shows a loading dialog, sends the setting on the IO dispatcher, then returns to the main thread.
 * There it hides the loading dialog, shows a result dialog and logs an analytics event with the
 * level and the outcome. Confirming the result dialog finishes the activity, whether the send
 * succeeded or failed.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import app.analytics.AnalyticsLogger
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import app.ui.binding.ButtonBorderBinding
import app.ui.binding.ButtonRowBinding
import app.ui.binding.ReduceInkSmudgesBinding
import app.printer.select2.NonCancelableDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import loading.IFunction
import app.printer.ui.UiUtils
import app.printer2.ReduceInkSmudgesUseCase
import app.printer2.setReduceInkSmudges
import app.dialog.AlertDialogBuilder

/**
 * Reduce Ink Smudges Settings Activity.
 */
class ReduceInkSmudgesSettingActivity : PrinterConnectActivity() {
    // View Data Binding
    private lateinit var binding: ReduceInkSmudgesBinding

    /**
     * Binds the rows by hand and throws NullPointerException, naming the resource, if any required
     * view is missing from the layout.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding
        val view = layoutInflater.inflate(R.layout.activity_reduce_ink_smudges_setting, null, false)
        val row1Layout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.row1)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.row1))
        // The row's LinearLayout serves as both arguments, so the binding's root is the row
        // itself, and setupItemLayout below receives that root.
        val row1 = ButtonRowBinding(row1Layout, row1Layout)
        val row2Layout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.row2)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.row2))
        val row2 = ButtonRowBinding(row2Layout, row2Layout)
        val row3Layout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.row3)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.row3))
        val row3 = ButtonRowBinding(row3Layout, row3Layout)
        val buttonBorderLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.button_border)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.button_border))
        val buttonBorder = ButtonBorderBinding(buttonBorderLayout, buttonBorderLayout)
        val toolbar = ViewBindings.findChildViewById<Toolbar>(view, R.id.toolbar)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.toolbar))
        val root = view as ConstraintLayout
        binding = ReduceInkSmudgesBinding(root, row1, row2, row3, buttonBorder, toolbar)
        setContentView(root)

        // Set Title
        binding.toolbar.title = getString(R.string.reduce_ink_smudges_title)

        // The close row finishes the activity without sending anything.
        UiUtils.setupItemLayout(binding.buttonBorder.root, -1, -1, R.string.close) {
            // Close
            finish()
        }
        UiUtils.setupItemLayout(binding.row2.root, -1, -1, R.string.reduce_ink_smudges_medium) {
            // MEDIUM
            setReduceInkSmudgesSettings(3)
        }
        UiUtils.setupItemLayout(binding.row3.root, -1, -1, R.string.reduce_ink_smudges_high) {
            // HIGH
            setReduceInkSmudgesSettings(4)
        }
        UiUtils.setupItemLayout(binding.row1.root, -1, -1, R.string.reduce_ink_smudges_low) {
            // LOW
            setReduceInkSmudgesSettings(2)
        }

    }

    /**
     * Sending Reduce Ink Smudges Settings
     * @param setting Reduce Ink Smudges setting level 1 : OFF, 2 : LOW, 3 : MEDIUM, 4 : HIGH
     */
    fun setReduceInkSmudgesSettings(setting: Int) {
        // A new use case is built on each call around the shared printer repository, so no send
        // state carries over between taps.
        val obj = ReduceInkSmudgesUseCase(printerRepository)
        // Loading
        if (supportFragmentManager.findFragmentByTag("dialog") == null) {
            // No loading dialog is started if a fragment tagged "dialog" already exists; the
            // coroutine below dismisses the fragment under that same tag.
            runOnUiThread { IFunction.startLoading(this@ReduceInkSmudgesSettingActivity) }
        }

        // lifecycleScope cancels this coroutine when the activity is destroyed, and withContext
        // resumes on the main thread, so the dialog and analytics code after it run on the UI
        // thread.
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { setReduceInkSmudges(obj, setting) }
            // Close Loading
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    val fm = supportFragmentManager
                    val dialogFragment = fm.findFragmentByTag("dialog")
                    if (dialogFragment != null) {
                        if (dialogFragment is DialogFragment) {
                            dialogFragment.dismiss()
                        }
                    }
                } catch (e: IllegalStateException) {
                    // ignored
                }
            }, 100)
            // Maps the level to the analytics option. For example, MEDIUM passes 3, which gives
            // "medium"; a value outside 1 to 4 gives an empty string.
            val settingLevel = when (setting) {
                2 -> "low"
                3 -> "medium"
                4 -> "high"
                1 -> "off"
                else -> ""
            }
            // Display result
            val settingResult = when (result) {

                // Without an else branch, this when expression must cover every result case, so
                // each outcome both shows a dialog and yields an analytics result string.
                ReduceInkSmudgesUseCase.ReduceInkSmudgesResult.Success -> {
                    // Success
                    showSettingCompleteDialog(this@ReduceInkSmudgesSettingActivity, getString(R.string.reduce_ink_smudges_success))
                    "success"
                }
                // The failure message is the same for IP resolution and send failures; only the
                // analytics result string tells them apart.
                ReduceInkSmudgesUseCase.ReduceInkSmudgesResult.IpResolveFailure -> {
                    // IP resolution failure
                    showSettingCompleteDialog(this@ReduceInkSmudgesSettingActivity, getString(R.string.reduce_ink_smudges_failure))
                    "failed_to_resolve_ip"
                }
                ReduceInkSmudgesUseCase.ReduceInkSmudgesResult.SendFailure -> {
                    // Failed to send setting information
                    showSettingCompleteDialog(this@ReduceInkSmudgesSettingActivity, getString(R.string.reduce_ink_smudges_failure))
                    "failed_to_send_config"
                }
            }
            // Analytics
            val params = Bundle()
            // The model name is null when no printer is selected, and putString stores that null
            // as it is.
            params.putString("printer_name", printerRepository.getSelectedPrinter()?.modelName)
            params.putString("option", settingLevel)
            params.putString("result", settingResult)
            // The event is logged after the result dialog is shown, once per send attempt.
            AnalyticsLogger.logEvent("send_reduce_ink_smudges", params)
        }

    }

    /**
     * The result of the setting is displayed.
     */
    @Suppress("DEPRECATION", "SameParameterValue")
    class ResultDialog(private val message: String = "") : NonCancelableDialogFragment() {

        /**
         * Storing the message in arguments keeps it across fragment re-creation, when the
         * framework rebuilds the dialog through the default constructor with an empty message.
         */
        init {
            arguments = Bundle().apply { putString("message", message) }
        }

        public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)
            // The message prefers the saved argument and falls back to the constructor value only
            // when arguments hold no message.
            return AlertDialogBuilder(context)
                    .setMessage(arguments?.getString("message") ?: message)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        if (activity != null) {
                            // Finishing here closes the whole settings screen once the user
                            // acknowledges the result.
                            activity!!.finish()
                        }
                    }
                    .create()
        }
    }

    companion object {

        /**
         * Show Result Dialog
         *
         * @param activity Activity
         * @param message  Dialog Message
         */
        fun showSettingCompleteDialog(activity: ReduceInkSmudgesSettingActivity, message: String) {
            val dlg = ResultDialog(message)
            // The tag "SETTING_COMPLETE" keeps this dialog separate from the loading dialog, which
            // is looked up under "dialog".
            dlg.show(activity.supportFragmentManager, "SETTING_COMPLETE")
        }
    }
}
