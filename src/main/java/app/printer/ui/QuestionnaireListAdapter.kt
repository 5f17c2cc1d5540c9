/*
 * Feeds a ListView of questionnaire rows, each a question text above a RadioGroup holding one
 * RadioButton per answer. The three lists are read in parallel by position: question info,
 * per-answer click listeners, and the chosen answer index stored as a string. A fresh row gets its
 * buttons from addAnswerButtons. A recycled row keeps its buttons and only rewrites them when the
 * count matches; otherwise they are rebuilt.
 */
package app.printer.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.questionnaire.QuestionnaireInformation
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class QuestionnaireListAdapter(
    private val mQuestionInformationArray: ArrayList<QuestionnaireInformation?>,
    private val mAnswerListener: ArrayList<ArrayList<View.OnClickListener?>?>,
    private val answerList: ArrayList<String>,
    private val mActivity: FragmentActivity?,
) : BaseAdapter() {
    override fun getCount(): Int {
        return mQuestionInformationArray.size
    }

    /**
     * Returns the position itself rather than a question object.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?,
    ): View {
        val convertView2: View
        val holder: QuestionnaireListViewHolder
        if (convertView == null) {
            // Inflated without a parent. The holder is stored in the view tag so a recycled view
            // can reach its text and group without findViewById.
            convertView2 = LayoutInflater.from(mActivity).inflate(R.layout.list_questionnaire_items2, null)
            holder = QuestionnaireListViewHolder()
            holder.questionText = convertView2.findViewById<TextView>(R.id.question_textview)!!
            holder.answerGroup = convertView2.findViewById<RadioGroup>(R.id.list_questionnaire_item_radiogroup)!!
            addAnswerButtons(holder, position)
            convertView2.tag = holder
            holder.questionText!!.text = mQuestionInformationArray.get(position)!!.questionText
        } else {
            convertView2 = convertView
            holder = convertView2.tag as QuestionnaireListViewHolder
            // Reuse only works when the recycled group has exactly as many buttons as this
            // question has answers. For example, a 4-button row reused for a 3-answer question
            // falls to the rebuild branch.
            if (holder.answerGroup!!.getChildCount() ==
                mQuestionInformationArray.get(
                    position,
                )!!.answerTexts.size
            ) {
                var index: Int = 0

                val size: Int = mQuestionInformationArray.get(position)!!.answerTexts.size
                // Every reused button gets its text, id, checked state and listener overwritten,
                // since all four may still belong to the question the row showed before.
                while (index < size) {
                    (holder.answerGroup!!.getChildAt(index) as RadioButton).text = mQuestionInformationArray.get(
                        position,
                    )!!.answerTexts.get(
                        index,
                    )
                    (holder.answerGroup!!.getChildAt(index) as RadioButton).id = index
                    (holder.answerGroup!!.getChildAt(index) as RadioButton).setChecked(
                        answerList.get(
                            position,
                        ) == index.toString(),
                    )
                    (holder.answerGroup!!.getChildAt(index) as RadioButton).setOnClickListener(
                        mAnswerListener.get(position)!!.get(
                            index,
                        ),
                    )
                    index++
                }
            } else {
                // Clearing first keeps the previous question's buttons from staying in the group.
                holder.answerGroup!!.removeAllViews()
                addAnswerButtons(holder, position)
            }
        }

        holder.questionText!!.text = mQuestionInformationArray.get(position)!!.questionText

        return convertView2
    }

    private fun addAnswerButtons(
        holder: QuestionnaireListViewHolder,
        position: Int,
    ) {
        // mAnswerListener[position] needs at least as many listeners as there are answers, and
        // answerList needs an entry for this position, or get throws.
        val answerText: MutableList<String> = mQuestionInformationArray.get(position)!!.answerTexts

        for (index in answerText.indices) {
            val radioButton = RadioButton(mActivity)
            radioButton.text = mQuestionInformationArray.get(position)!!.answerTexts.get(
                index,
            )
            // Ids are the answer indexes 0..n-1. A button is checked when answerList holds its
            // index as text, so "1" checks the second answer.
            radioButton.id = index
            radioButton.setChecked(answerList.get(position) == index.toString())
            radioButton.setOnClickListener(mAnswerListener.get(position)!!.get(index))
            radioButton.setTextColor(Color.parseColor("#333333"))
            holder.answerGroup!!.addView(radioButton)
        }
    }

    private class QuestionnaireListViewHolder {
        lateinit var questionText: TextView
        lateinit var answerGroup: RadioGroup
    }
}
