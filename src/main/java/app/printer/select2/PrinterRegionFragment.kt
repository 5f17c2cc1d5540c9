package app.printer.select2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.printer.ui.QuestionnaireListAdapter
import app.questionnaire.QuestionnaireInformation
import app.ui.handlers.DialogClickListener3
import app.viewmodel2.QuestionnaireViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * The questionnaire's question page: each question with its answers; next moves the pager to the
 * confirmation page.
 */
class PrinterRegionFragment : Fragment() {
    lateinit var mViewModel: QuestionnaireViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_questionnaire_questions, container, false)
        // Scoped to the activity, so the confirmation page reads the same answers.
        mViewModel = ViewModelProvider(requireActivity()).get(QuestionnaireViewModel::class.java)
        val questions = ArrayList<QuestionnaireInformation?>(mViewModel.mQuestionnaireList)
        // One listener per answer, storing that answer's index as its question's answer.
        val listeners = ArrayList<ArrayList<View.OnClickListener?>?>()
        for ((position, question) in mViewModel.mQuestionnaireList.withIndex()) {
            val row = ArrayList<View.OnClickListener?>()
            for (index in question.answerTexts.indices) {
                row.add(View.OnClickListener { mViewModel.selectedAnswers[position] = index.toString() })
            }
            listeners.add(row)
        }
        view.findViewById<ListView>(R.id.questionnaire_question)!!.adapter =
            QuestionnaireListAdapter(questions, listeners, mViewModel.selectedAnswers, activity)
        view.findViewById<View>(R.id.questionnaire_intro_next_button)!!.setOnClickListener(DialogClickListener3(this, 1))
        return view
    }
}
