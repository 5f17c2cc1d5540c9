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
 * [a] の値に応じて、[b] を対象とした処理を実行します。
 */
class e : Runnable {
    @JvmField val b: Any?
    @JvmField val a : Int
    constructor(b: Any?, a : Int) {
        this.b = b
        this.a = a
    }
    override fun run() {
    // a selects the type of b: 0 Context, 1 FragmentActivity, 2 SelectFragment, any other value
    // FunctionItemClickHandler.
    when (a) {
    0 -> {
        val context : Context = b as Context
        ProfileInstaller.writeProfile(context)
    }
    1 -> {
        val activity : FragmentActivity = b as FragmentActivity
        val fragmentManager: FragmentManager = activity.supportFragmentManager
        // Only a DialogFragment under "dialog_processing" is dismissed, which is the tag f adds
        // with a = 1. An absent or other fragment is a no-op.
        if (fragmentManager.findFragmentByTag("dialog_processing") is DialogFragment) {
            val dialogFragment: DialogFragment = (fragmentManager.findFragmentByTag("dialog_processing") as DialogFragment)
            dialogFragment.dismissAllowingStateLoss()
        }
    }
    2 -> {
        val fragment: SelectFragment = b as SelectFragment
        val dialogFragment: Fragment? = fragment.childFragmentManager.findFragmentByTag("dialog_fetch")
        if(dialogFragment is DialogFragment) {
            dialogFragment.dismissAllowingStateLoss()
        }
    }
    else -> {
        val handler : FunctionItemClickHandler = b as FunctionItemClickHandler
        val activity : Activity = handler.activity
        // runOnUiThread runs at once on the UI thread and otherwise queues, so the runnable may
        // run after launchAbpUpdate.
        activity.runOnUiThread(ActivityActionRunnable(activity, 2))
        FunctionItemClickHandler.launchAbpUpdate(handler, false)
    }
    }
    }
}
