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
 * [a] の値に応じて、[b] を対象とした処理を実行します。
 */
class f : Runnable {
    @JvmField val b: Any?
    @JvmField val a: Int
    constructor(b: Any?, a: Int) {
        this.b = b
        this.a = a
    }
    override fun run() {
    // Same mapping from a to the type of b as in e.
    when (a) {
    0 -> {
        val context : Context = b as Context
        ProfileInstaller.writeProfile(context)
    }
    1 -> {
    val fragmentActivity: FragmentActivity = b as FragmentActivity
    val dialogProcessing: IndeterminateProgressDialogFragment =
        IndeterminateProgressDialogFragment()
    val fragmentTransaction: FragmentTransaction =
        fragmentActivity.supportFragmentManager.beginTransaction()
    fragmentTransaction.add(dialogProcessing, "dialog_processing")
    // Allowing state loss lets the dialog be added even after state is saved. e with a = 1 removes
    // it by the same tag.
    fragmentTransaction.commitAllowingStateLoss()
    }
    2 -> {
        val selectFragment: SelectFragment = b as SelectFragment
        // Without a printer, no dialog is shown and no listener is registered.
        val printer : Printer = selectFragment.printer ?: return
        selectFragment.printerListViewModel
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
        dialog.setArguments(
            bundleOf(
                Pair("message", message),
                Pair("positive", positive),
                Pair("negative", negative)
            )
        )
        // The dialog is shown before the result listener below is registered.
        dialog.show(selectFragment.childFragmentManager, "dialog_confirm")

        // リスナーを登録
        val owner : LifecycleOwner =
            if (selectFragment.parentFragment == null)
            selectFragment.requireActivity()
            else
            selectFragment.requireParentFragment()
            val listener = SelectResultListener(selectFragment)
            selectFragment.childFragmentManager.setFragmentResultListener(
                "confirm_dialog_result",
            owner,
            listener)
    }
    else -> {
        val handler : FunctionItemClickHandler = b as FunctionItemClickHandler
        val activity : Activity = handler.activity
        // Runs the same UI runnable as e, then shows the connecting dialog and starts
        // communication with false instead of the update.
        activity.runOnUiThread(ActivityActionRunnable(activity, 2))
        handler.showConnectingDialog()
        handler.startCommunicationThread(false)
    }
    }
    }
}
