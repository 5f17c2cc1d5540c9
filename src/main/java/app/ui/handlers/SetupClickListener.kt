/*
 * Click listener that, by mode, either asks the setup presenter for the summary and then closes
 * the setup activity, or posts null on signal49.
 */
package app.ui.handlers

import android.view.View
import app.viewmodel2.ChatbotSignals
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

class SetupClickListener(val target: Any, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (this.mode) {
            0 -> {
                // Each step is skipped when the fragment has no activity or no presenter; the
                // summary is requested before finish, while the activity is still running.
                val setupPageFragment = this.target as SetupActivity.SetupPageFragment
                val setupActivity = setupPageFragment.activity as SetupActivity?
                if (setupActivity != null) {
                    val presenter = setupActivity.presenter
                    if (presenter != null) {
                        presenter.onSummaryRequested(false)
                    }
                }
                val activityToFinish = setupPageFragment.activity as SetupActivity?
                if (activityToFinish != null) {
                    activityToFinish.finish()
                }
            }
            else -> {
                (this.target as ChatbotSignals).signal49.postValue(null)
            }
        }
    }
}
