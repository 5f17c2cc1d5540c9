/*
 * Opens dialogs or starts work on target chosen by kind, and pairs with DialogCloseRunnable. Kind
 * 1 adds an indeterminate progress dialog under the tag the close side looks up. Kind 2 shows a
 * print confirmation for the selected printer and registers a listener for its result. Any other
 * value posts the dismiss action, then shows the connecting dialog and starts communication on the
 * handler. Kind 0 writes a profile, as in DialogCloseRunnable.
 */
package androidx.profileinstaller

import android.app.Activity
import android.content.Context

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

import app.dialog3.IndeterminateProgressDialogFragment
import app.dialog3.ConfirmDialogFragment2

import app.printer.select2.ActivityActionRunnable
import app.printer.select2.SelectResultListener

import app.printer.ui.FunctionItemClickHandler

import printer.Printer

import app.viewmodel2.SelectFragmentViewModel

/**
 * [kind] の値に応じて、[target] を対象とした処理を実行します。
 */
class DialogOpenRunnable : Runnable {
    @JvmField val target: Any?
    @JvmField val kind: Int
    constructor(target: Any?, kind: Int) {
        this.target = target
        this.kind = kind
    }
    override fun run() {
    // Same mapping from kind to the type of target as in DialogCloseRunnable.
    when (kind) {
    0 -> {
        val context : Context = target as Context
        ProfileInstaller.writeProfile(context)
    }
    1 -> {
    val fragmentActivity: FragmentActivity = target as FragmentActivity
    val dialogProcessing: IndeterminateProgressDialogFragment =
        IndeterminateProgressDialogFragment()
    val fragmentTransaction: FragmentTransaction =
        fragmentActivity.supportFragmentManager.beginTransaction()
    // The fragment is added without a container view, so only its dialog window appears.
    fragmentTransaction.add(dialogProcessing, "dialog_processing")
    // Allowing state loss lets the dialog be added even after state is saved. DialogCloseRunnable with kind = 1 removes
    // it by the same tag.
    fragmentTransaction.commitAllowingStateLoss()
    }
    2 -> {
        val selectFragment: SelectFragment = target as SelectFragment
        // With no selected printer the runnable returns before any dialog or listener is created.
        val printer : Printer = selectFragment.printer ?: return
        selectFragment.printerListViewModel
        // modelName may be null; it fills the first placeholder of the message, and the
        // fetch_current_printer string fills the second.
        val modelName: String? =
            SelectFragmentViewModel.getPrinterDisplayName(
                printer)
        // 印刷確認ダイアログの表示
        val message: String = selectFragment.getString(
            R.string.fetch_confirm_printing, modelName,
            selectFragment.getString(R.string.fetch_current_printer)
        )
        val positive: String = selectFragment.getString(R.string.fetch_confirm_title)
        val negative: String = selectFragment.getString(R.string.DC01208)
        val dialog : ConfirmDialogFragment2 = ConfirmDialogFragment2()
        // The three strings travel in the arguments bundle under these keys, so they are kept when
        // the fragment manager recreates the dialog.
        dialog.setArguments(
            bundleOf(
                Pair("message", message),
                Pair("positive", positive),
                Pair("negative", negative)
            )
        )
        // The dialog goes into the child fragment manager, the same one the result listener is
        // registered on below.
        dialog.show(selectFragment.childFragmentManager, "dialog_confirm")

        // リスナーを登録
        val owner : LifecycleOwner =
            if (selectFragment.parentFragment == null)
            selectFragment.requireActivity()
            else
            selectFragment.requireParentFragment()
            // owner is the parent fragment when there is one and the activity otherwise; the
            // listener gets confirm_dialog_result only while owner is at least STARTED and is
            // removed when owner is destroyed.
            val listener = SelectResultListener(selectFragment)
            selectFragment.childFragmentManager.setFragmentResultListener(
                "confirm_dialog_result",
            owner,
            listener)
    }
    else -> {
        val handler : FunctionItemClickHandler = target as FunctionItemClickHandler
        val activity : Activity = handler.activity
        // Runs the same UI runnable as DialogCloseRunnable, then shows the connecting dialog and starts
        // communication with false instead of the update.
        activity.runOnUiThread(ActivityActionRunnable(activity, ActivityActionRunnable.ACTION_DISMISS_DIALOG))
        // On the UI thread the dismiss has already run at this point; from any other thread it is
        // only posted, so showConnectingDialog may run before it.
        handler.showConnectingDialog()
        handler.startCommunicationThread(false)
    }
    }
    }
}
