package androidx.work.impl.model

import android.content.Intent
import app.printer.ui.FunctionItemClickHandler

// Several callbacks share this class; [kind] selects which one runs.
public class SelectDirectoryAction(
  @JvmField public val target: Any?,
  @JvmField public val kind: Int,
) : Function1<Any?, Any?> {
  public override fun invoke(p0: Any?): Any? {
    when (kind) {
      else -> {
        val handler = target as FunctionItemClickHandler
        // Let the user pick a local directory through the document tree picker.
        val intent = Intent("android.intent.action.OPEN_DOCUMENT_TREE")
        // The local-only extra asks the picker to offer only data already on the device.
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true)
        val requestCode = handler.mSelectDirectoryDialogViewModel.requestCode
        // The result comes back to the activity tagged with the view model's request code.
        handler.activity.startActivityForResult(intent, requestCode)
        return Unit
      }
    }
  }
}
