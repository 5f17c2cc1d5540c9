/*
 * Sets up the questionnaire screen of a QuestionnaireType3Activity when invoked. If the view model
 * says no questionnaire is shown, the activity finishes. Otherwise it builds a two-page pager
 * whose starting page follows selectionEventsLive, then launches QuestionnaireEventsCoroutine in
 * the activity's lifecycle scope.
 */
package androidx.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.QuestionnaireType3Activity
import kotlinx.coroutines.launch
import app.printer.select2.ActivityActionRunnable
import app.printer.select2.ConfirmSurveyAnswerFragment
import app.printer.select2.PrinterRegionFragment
import app.printer.ui.PagerFragmentAdapter
import app.ui.handlers.QuestionnaireEventsCoroutine

// Runs one of several merged callback bodies, picked by kind.
class KeyValueReader(val target: Any?, val kind: Int) : (Any?) -> Any? {
    @Override
    override fun invoke(value: Any?): Any? {
        // Any kind runs the questionnaire body, so target must be of the type that body casts to.
        when(this.kind) {
            else -> {
                // The argument must be null or Void; any other value throws ClassCastException.
                val v = value as Void?
                val activity = this.target as QuestionnaireType3Activity
                activity.runOnUiThread(ActivityActionRunnable(activity, 2))
                val result: Unit
                if (!activity.viewModel.isQuestionnaireShown) {
                    activity.finish()
                    result = Unit
                } else {
                    activity.binding.appBar.toolbar.setTitle(jp.co.fenrovex.bsd.ad.pixmaprint.R.string.key_value_reader_title)
                    activity.setContentView(activity.binding.root)
                    val list = arrayListOf<Fragment>(PrinterRegionFragment(), ConfirmSurveyAnswerFragment())
                    activity.viewPager.setAdapter(PagerFragmentAdapter(activity, list))
                    // Swiping is off, so only setCurrentItem calls move between the region page
                    // and the confirm page.
                    activity.viewPager.setUserInputEnabled(false)
                    // Worked cases: 0 opens page 0 and 1 opens page 1, each writing the same value
                    // back into selectionEventsLive; null or any other number leaves the pager on
                    // its default page and does not write the LiveData.
                    val selection = activity.viewModel.selectionEventsLive.value as Int?
                    if (selection == null || selection != 0) {
                        if (selection != null && selection == 1) {
                            activity.viewPager.setCurrentItem(1)
                            activity.viewModel.selectionEventsLive.setValue(1)
                        }
                    } else {
                        activity.viewPager.setCurrentItem(0)
                        activity.viewModel.selectionEventsLive.setValue(0)
                    }
                    // launch returns at once, and the coroutine is tied to the activity's
                    // lifecycle, so it is cancelled when that lifecycle is destroyed.
                    activity.lifecycleScope.launch { QuestionnaireEventsCoroutine(activity).run() }
                    result = Unit
                }
                return result
            }
        }
    }
}
