/*
 * Click listener whose type decides both what outer must be and what a click does: type 0 posts to
 * a view model signal, any other type opens the app settings.
 */
package app.dialog4

import android.view.View
import app.print.intent.PrintIntentHelper
import app.viewmodel2.ChatbotSignals
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MenuFragment

class DialogClickListener(val outer: Any, val type: Int) : View.OnClickListener {
    override fun onClick(view: View)
    {
        // A wrong outer for the type, such as a MenuFragment with type 0, throws
        // ClassCastException at the cast.
        when (type) {
            0 -> {
                val viewModel = outer as ChatbotSignals
                viewModel.signal48.postValue(null)
            }
            else -> {
                // Opens the app settings with the extras of the current intent
                val fragment = outer as MenuFragment
                val intent = fragment.requireActivity().intent
                val settingsIntent = PrintIntentHelper.copyIntent(intent)
                settingsIntent.setClass(fragment.requireActivity(), AppSettingsActivity::class.java)
                fragment.startActivity(settingsIntent)
            }
        }
    }
}
