/*
 * Shows the questionnaire answers for confirmation and sends them to the printer. onCreateView
 * checks the layout, binds title and subtitle, and takes the activity-scoped
 * QuestionnaireViewModel. onResume rebuilds the confirmation text from that view model's questions
 * and selected answers. sendAnswers marks the UI state as sending and starts a
 * QuestionnaireSendThread, which reports back through QuestionnaireCallback2. onCreateView must
 * succeed before onResume or sendAnswers run, because they read the lateinit fields it sets.
 */
package app.printer.select2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import app.analytics.AnalyticsLogger
import app.ui.binding.TitleBinding
import app.ui.handlers.ActionClickListener2
import app.viewmodel2.QuestionnaireViewModel
import app.printer.notify.PliManager
import app.questionnaire.QuestionnaireSendThread
import app.viewmodel2.QuestionnaireCallback2
import kotlinx.coroutines.flow.update
import jp.co.fenrovex.bsd.ad.pixmaprint.R

@StabilityInferred(parameters = 0)
class ConfirmSurveyAnswerFragment : Fragment() {
    /**
     * Set only after every required child view has been found, so a layout that fails the checks
     * never gets a binding.
     */
    private lateinit var binding: TitleBinding
    private lateinit var viewModel: QuestionnaireViewModel
    /**
     * Reset to empty on every onResume, so coming back to the screen never appends to the old
     * text.
     */
    private lateinit var confirmationText: String
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = getLayoutInflater().inflate(R.layout.view_confirm_survey_answer, null, false)
        // Each required child view is checked in turn; the first missing ID is reported
        var missingId = R.id.confirm_survey_answer_fragment_on_create_view
        if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.confirm_survey_answer_fragment_on_create_view) != null) {
            missingId = R.id.confirm_survey_answer_fragment_on_create_view_1d8
            if (ViewBindings.findChildViewById<TextView>(view, R.id.confirm_survey_answer_fragment_on_create_view_1d8) != null) {
                missingId = R.id.confirm_survey_answer_fragment_on_create_view_25c
                if (ViewBindings.findChildViewById<View>(view, R.id.confirm_survey_answer_fragment_on_create_view_25c) != null) {
                    missingId = R.id.title
                    val title = ViewBindings.findChildViewById<TextView>(view, R.id.title)
                    if (title != null) {
                        missingId = R.id.subtitle
                        val subtitle = ViewBindings.findChildViewById<TextView>(view, R.id.subtitle)
                        if (subtitle != null) {
                            binding = TitleBinding(view as ConstraintLayout, title, subtitle)
                            // Scoped to the activity rather than this fragment, so every fragment
                            // of that activity that asks for it shares this instance.
                            viewModel = ViewModelProvider(requireActivity()).get(
                                QuestionnaireViewModel::class.java
                            )
                            AnalyticsLogger.logScreenView("ConfirmSurveyAnswer")
                            binding.subtitle.setOnClickListener(ActionClickListener2(this, 3))
                            return binding.getRoot()
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed. missingId names the first absent view; for example, a
        // layout without R.id.title reports that ID, and the later IDs are never checked.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onResume() {
        super.onResume()
        confirmationText = ""
        // Each question adds its text, a newline, the chosen answer and a blank line. For example,
        // selectedAnswers[0] = "2" picks answerTexts[2] of question 0. Each entry must parse as an
        // integer and index into a non-null answerTexts, or this loop throws.
        for (i in 0 until viewModel.mQuestionCount) {
            confirmationText += viewModel.mQuestionnaireList.get(i).questionText
            confirmationText += "\n"
            confirmationText += viewModel.mQuestionnaireList.get(i).answerTexts!!.get(java.lang.Integer.parseInt(viewModel.selectedAnswers.get(i)))
            confirmationText += "\n\n"
        }
        binding.title.setText(confirmationText)
    }

    /**
     * Sends the answers to the printer while the sending dialog shows; QuestionnaireCallback2
     * takes the result.
     */
    fun sendAnswers() {
        val printer = viewModel.mPrinter
        // The flag is set before the thread starts, so the UI can show the sending state while the
        // request runs.
        viewModel._uiState.update { it.copy(isSettingSending = true) }
        // A missing MAC address is passed as an empty string instead of null.
        QuestionnaireSendThread(viewModel.getUserAppDataSelect(), printer.ipAddress, PliManager.findMacAddress(printer).orEmpty(),
            printer.connectionType, printer.pliQuestionnaireType, viewModel.mPrinterManagerApplicationService,
            QuestionnaireCallback2(viewModel)).start()
    }
}
