/*
 * Carries out one of four actions chosen by kind, mostly closing dialogs that DialogOpenRunnable
 * opened. Kind 1 dismisses a processing dialog by tag, kind 2 dismisses a fetch dialog among a
 * SelectFragment's child fragments, and any other value posts a dismiss action and then calls
 * launchAbpUpdate. Each branch casts target, so a kind paired with the wrong target type throws
 * ClassCastException.
 */
package androidx.profileinstaller

import android.app.Activity
import android.content.Context

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

import app.printer.select2.ActivityActionRunnable

import app.printer.ui.FunctionItemClickHandler

/**
 * [kind] の値に応じて、[target] を対象とした処理を実行します。
 */
class DialogCloseRunnable : Runnable {
    @JvmField val target: Any?
    @JvmField val kind: Int
    constructor(target: Any?, kind: Int) {
        this.target = target
        this.kind = kind
    }
    override fun run() {
    // kind selects the type of target: 0 Context, 1 FragmentActivity, 2 SelectFragment, any other value
    // FunctionItemClickHandler.
    when (kind) {
    0 -> {
        val context : Context = target as Context
        ProfileInstaller.writeProfile(context)
    }
    1 -> {
        val activity : FragmentActivity = target as FragmentActivity
        val fragmentManager: FragmentManager = activity.supportFragmentManager
        // Only a DialogFragment under "dialog_processing" is dismissed, which is the tag DialogOpenRunnable adds
        // with kind = 1. An absent or other fragment is a no-op.
        if (fragmentManager.findFragmentByTag("dialog_processing") is DialogFragment) {
            val dialogFragment: DialogFragment = (fragmentManager.findFragmentByTag("dialog_processing") as DialogFragment)
            // dismissAllowingStateLoss lets the dismiss go ahead after the activity state is
            // saved, where a plain dismiss would throw.
            dialogFragment.dismissAllowingStateLoss()
        }
    }
    2 -> {
        val fragment: SelectFragment = target as SelectFragment
        // The child fragment manager of the SelectFragment is searched, not the activity's; a
        // missing or non-dialog fragment is ignored.
        val dialogFragment: Fragment? = fragment.childFragmentManager.findFragmentByTag("dialog_fetch")
        if(dialogFragment is DialogFragment) {
            dialogFragment.dismissAllowingStateLoss()
        }
    }
    else -> {
        val handler : FunctionItemClickHandler = target as FunctionItemClickHandler
        val activity : Activity = handler.activity
        // runOnUiThread runs the runnable at once on the UI thread and posts it from any other
        // thread, so off the UI thread launchAbpUpdate can start before the dismiss has run.
        activity.runOnUiThread(ActivityActionRunnable(activity, ActivityActionRunnable.ACTION_DISMISS_DIALOG))
        FunctionItemClickHandler.launchAbpUpdate(handler, false)
    }
    }
    }
}
