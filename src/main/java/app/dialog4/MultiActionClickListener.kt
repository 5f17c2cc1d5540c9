/*
 * A single view click listener whose kind selects both the action and the expected target type.
 * Kind 0 expects ChatbotSignals, 1 expects a MenuFragment, and any other value a
 * FullDetailDataBinding. The target is cast only inside onClick, so a kind paired with the wrong
 * target throws ClassCastException at click time, not at construction.
 */
package app.dialog4

import android.os.Build
import android.view.View
import app.print.intent.PrintIntentHelper
import app.printer.notify.ServerUrls
import app.ui.binding.FullDetailDataBinding
import app.viewmodel2.ChatbotSignals
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.NotificationListActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MenuFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment

class MultiActionClickListener(
    private val target: Any,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when(kind) {
            0 -> {
                (target as ChatbotSignals).signal16.postValue(null)
            }
            1 -> {
                val fragment: MenuFragment = target as MenuFragment
                // In the China locale, a notice dialog is shown in place of the notification list
                // and the click ends there.
                if (ServerUrls.isChinaLocale()) {
                    MenuFragment.NoticeDialogFragment().show(
                        fragment.parentFragmentManager, "dialog_notification_set_up_in_china")
                    return
                } else if (Build.VERSION.SDK_INT < 33 || !fragment.menuActivity.requestPermissionsWithGuide(5,
                        arrayOf<String?>("android.permission.POST_NOTIFICATIONS"), true, false)) {

                    // The intent comes from PrintIntentHelper.copyIntent applied to the activity's
                    // current intent, retargeted to NotificationListActivity.
                    fragment.startActivity(PrintIntentHelper.copyIntent(fragment.requireActivity().intent).setClass(
                        fragment.requireActivity(), NotificationListActivity::class.java))
                    return
                } else {
                    return
                }
            }
            else -> {
                val waitingStates: HashSet<*> = SmartGettingStartFragment.waitingStates
                val data: FullDetailDataBinding = target as FullDetailDataBinding
                // Moves the pager back by one page, for example from item 3 to item 2.
                data.pager.setCurrentItem(data.pager.currentItem - 1)
            }
        }
    }
}
