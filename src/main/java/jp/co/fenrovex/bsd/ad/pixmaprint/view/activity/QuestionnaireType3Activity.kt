/*
 * Runs a questionnaire screen for the selected printer. On creation it binds the views, gives the
 * printer and repository to the shared view model, and starts a background download of the
 * questionnaire whose id comes from the launching intent. A loading dialog stays up until the view
 * model's close event fires. The view model's selection events drive the pager, and Back on page 1
 * returns to page 0. Each resume logs a screen view and an operation history entry, which relies
 * on onCreate having set the printer first.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import app.analytics.AnalyticsLogger
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import app.ui.binding.AppBarBinding
import app.ui.binding.QuestionnaireBinding
import app.printer.select2.NonCancelableDialogFragment
import app.printer.notify.PrinterSettings
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import loading.IFunction
import app.questionnaire.QuestionnaireDownloadTask
import app.webarchive.BackgroundTaskRunner
import app.viewmodel2.QuestionnaireViewModel
import app.viewmodel2.ViewModelHolder
import app.dialog.AlertDialogBuilder
import androidx.room.KeyValueReader
import app.widget.AlertDialogHelper

/**
 * Questionnaire type 3 Activity.
 */
@Suppress("DEPRECATION")
class QuestionnaireType3Activity : PrinterConnectActivity() {
    // View Data Binding
    lateinit var binding: QuestionnaireBinding
    /**
     * Set in onCreate; the download task reaches it through a ViewModelHolder and reports back
     * through its LiveData.
     */
    lateinit var viewModel: QuestionnaireViewModel
    lateinit var viewPager: ViewPager2

    /** ID of the questionnaire to download. */
    private val questionnaireId: Int by lazy {
        // The printer menu passes the printer's questionnaire type under QUESTIONNAIRE_LAUNCH.
        intent.getIntExtra("QUESTIONNAIRE_LAUNCH", 0)
    }

    /**
     * The order matters: the view model must have its printer before the download starts, and
     * onResume reads that printer after this method returns.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Binding
        val view = layoutInflater.inflate(R.layout.activity_questionnaire_type3, null, false)
        // findChildViewById returns null when the id is missing from the layout, so each lookup
        // fails fast with the missing resource name.
        val pager = ViewBindings.findChildViewById<ViewPager2>(view, R.id.pager)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.pager))
        val titleBar = ViewBindings.findChildViewById<View>(view, R.id.title_bar)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.title_bar))
        val toolbar = ViewBindings.findChildViewById<Toolbar>(titleBar, R.id.toolbar)
                ?: throw NullPointerException("Missing required view with ID: " + titleBar.resources.getResourceName(R.id.toolbar))
        // The title_bar view must be an AppBarLayout, or this cast throws ClassCastException.
        val appBar = AppBarBinding(titleBar as AppBarLayout, toolbar)
        binding = QuestionnaireBinding(view as ConstraintLayout, pager, appBar)
        viewModel = ViewModelProvider(this)[QuestionnaireViewModel::class.java]

        // Set View Model
        viewModel.mPrinter = printerRepository.getSelectedPrinter() as PrinterDevice
        viewModel.mPrinterManagerApplicationService = printerRepository

        // Get Layout
        viewPager = binding.viewPager

        // Get data from web site
        val id = questionnaireId
        // The download runs on its own thread and does not return a result here; it reaches the UI
        // only through the view model LiveData observed below.
        val viewModelHolder = ViewModelHolder(viewModel)
        val lock = Any()
        val task = QuestionnaireDownloadTask(id, viewModelHolder)
        synchronized(lock) {
            BackgroundTaskRunner.TaskThread(task).start()
        }
        // Loading
        if (supportFragmentManager.findFragmentByTag("dialog") == null) {
            // The check on the "dialog" tag keeps a second loading dialog from stacking on an
            // existing one; dismissDialog later looks up the same tag.
            runOnUiThread { IFunction.startLoading(this@QuestionnaireType3Activity) }
        }

        // Set Observer
        viewModel.closeEventsLive.observe(this,
                { v ->
                    // Download done: show the questionnaire, or close without one
                    KeyValueReader(this, 1)(v)
                })
        // The view model sends the target page index as a number; for example, 1 shows the
        // questionnaire page and 0 shows the selection page.
        viewModel.selectionEventsLive.observe(this,
                { selectedAddress ->
                    // Page switching
                    viewPager.currentItem = selectedAddress!!.toInt()
                })
    }

    // onBackPressed event method
    override fun onBackPressed() {
        // Back never finishes this activity. It only moves from page 1 to page 0; on page 0 or any
        // other page it does nothing.
        val currentItem = viewPager.currentItem
        when (currentItem) {
            1 -> {
                // Return to selection page
                viewPager.setCurrentItem(0)
                // Setting the value also fires the selection observer, which sets the pager to 0
                // again and keeps the view model in step with the page shown.
                viewModel.selectionEventsLive.value = 0
            }
            else -> {
                // do nothing.
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Analytics
        AnalyticsLogger.logScreenView("Survey")
        // Record Operating History
        val printerSettings = PrinterSettings.getInstance()
        // A history entry is added on every resume, so returning from another screen records it
        // again.
        printerSettings.addHistory(1, "ShowQuestionnaire",
                PrinterSettings.getModelDisplayName(viewModel.mPrinter))
        // Initialize storage
        printerSettings.initStorage()
    }

    /**
     * Closes the fragment tagged "dialog", such as the loading dialog. IllegalStateException is
     * swallowed, so a failed dismiss does not crash the screen.
     */
    fun dismissDialog() {
        try {
            val frag = supportFragmentManager.findFragmentByTag("dialog")
            if (frag is DialogFragment) {
                frag.dismiss()
            }
        } catch (e: IllegalStateException) {
            // ignored
        }
    }

    /**
     * Message dialog.
     */
    @Suppress("DEPRECATION")
    class MessageDialog : NonCancelableDialogFragment() {

        public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)
            val builder = AlertDialogHelper(activity)
            builder.setMessage(getString(R.string.questionnaire_msg_file_to_main))
            return builder
        }
    }

    /**
     * Confirmation dialog.
     */
    @Suppress("DEPRECATION")
    class ThanksForSurveyDialog : NonCancelableDialogFragment() {

        public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)
            // Analytics
            AnalyticsLogger.logScreenView("ThanksForSurvey")
            // "Yes" calls onBackPressed. This only changes anything when the pager is on page 1,
            // which it moves to page 0.
            return AlertDialogBuilder(context)
                    .setMessage(R.string.questionnaire_msg_thanks_for_survey)
                    .setPositiveButton(R.string.yes) { _, _ -> (activity as QuestionnaireType3Activity).onBackPressed() }
                    .create()
        }
    }

}
