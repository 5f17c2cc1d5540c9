package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.di2.SettingsComponent
import app.dialog.AlertDialogBuilder
import app.renneria.cpc.DownloadDirectory
import app.ui.handlers.ActionExtraFunction
import app.ui.handlers.ActivityExtraFunction
import app.ui.handlers.DialogActionClickListener
import app.ui.handlers.DialogClickListener2
import app.ui.handlers.FileIdFunction
import app.ui.handlers.SetEventHandlingCoroutine
import app.viewmodel2.CpcViewModel
import android.content.Intent
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import kotlinx.coroutines.launch
import printer.Printer
import printer.flow.ActivityCallbackAdapter

/**
 * Downloads one Creative Park content (CONTENTS_ID, FILE_ID) for the selected printer and hands the
 * file to the print screens; SetEventHandlingCoroutine turns the view model's events into dialogs
 * and launches.
 */
class CreativeParkContentsDownloadActivity : BaseActivity() {
    val currentPrinter: Printer? by lazy { SettingsComponent.create(this).buildUseCase().getSelectedPrinter() }

    lateinit var viewModel: CpcViewModel

    var copies: Int = 1
    var duplexSetting: Boolean = false
    val colorProfileLazy = lazy { ActivityExtraFunction(this, 0)() as String? }
    val outputNameLazy = lazy { FileIdFunction(this)() as String? }
    val watermarkLazy = lazy { ActionExtraFunction(this, 0)() as String? }

    lateinit var launcher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            ActivityCallbackAdapter(this, 1).onActivityResult(it)
        }
        val printer = currentPrinter
        if (printer == null) {
            showFailureAndFinish(this)
            return
        }
        viewModel = ViewModelProvider(
            this, CpcViewModel.CpcViewModelFactory(DownloadDirectory(applicationContext), printer)
        )[CpcViewModel::class.java]
        lifecycleScope.launch { SetEventHandlingCoroutine(this@CreativeParkContentsDownloadActivity).run() }
        if (savedInstanceState == null) {
            val dialog = ConfirmDialog()
            dialog.downloadCallback = { viewModel.download(colorProfileLazy.value.orEmpty(), outputNameLazy.value.orEmpty()) }
            dialog.show(supportFragmentManager, "dialog_download_confirm")
        }
    }

    /** Asks before downloading; the callback is lost when the dialog is recreated. */
    class ConfirmDialog : DialogFragment() {
        var downloadCallback: (() -> Unit)? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            isCancelable = false
            return AlertDialogBuilder(requireContext())
                .setMessage(R.string.cpc_contents_download_confirm)
                .setPositiveButton(R.string.ok, DialogActionClickListener(this, 0))
                .setNegativeButton(R.string.cancel) { _, _ -> requireActivity().finish() }
                .create()
        }
    }

    class DownloadingDialogFragment(private val cancelListener: DialogInterface.OnClickListener? = null) :
        DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            isCancelable = false
            return AlertDialogBuilder(requireContext())
                .setMessage(R.string.common_now_downloading)
                .setNegativeButton(R.string.cancel, cancelListener)
                .create()
        }
    }

    /** Shows the message given as MSG_ID and finishes the activity on OK. */
    class ConnectErrorDialogFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            isCancelable = false
            return AlertDialogBuilder(requireContext())
                .setMessage(requireArguments().getInt("MSG_ID"))
                .setPositiveButton(R.string.ok, DialogClickListener2(this, DialogClickListener2.TYPE_FINISH_ACTIVITY))
                .create()
        }
    }

    companion object {
        @JvmStatic
        fun showFailureAndFinish(activity: CreativeParkContentsDownloadActivity) {
            Toast.makeText(activity, R.string.download_error_runnable_message, Toast.LENGTH_LONG).show()
            activity.finish()
        }
    }
}
