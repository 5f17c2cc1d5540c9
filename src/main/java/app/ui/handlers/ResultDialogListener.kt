package app.ui.handlers

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.Fragment
import app.viewmodel2.ChatbotSignals

class ResultDialogListener(
    private val captured: Any,
    private val kind: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // kind 0 finishes the host activity with RESULT_OK and "abp_activity_result" set to 0. It
        // does nothing if the fragment has no activity. Other kinds post signal34.
        when (kind) {
            0 -> {
                val act = (captured as Fragment).activity
                if (act != null) {
                    val resultIntent = Intent()
                    resultIntent.putExtra("abp_activity_result", 0)
                    act.setResult(Activity.RESULT_OK, resultIntent)
                    act.finish()
                }
            }
            else -> {
                val viewModel = captured as ChatbotSignals
                viewModel.signal34.postValue(null)
            }
        }
    }
}
