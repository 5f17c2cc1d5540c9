package androidx.work.impl.model

import android.content.Intent
import androidx.sqlite.SQLiteConnection
import app.printer.ui.FunctionItemClickHandler

// Several callbacks share this class; [a] selects which one runs.
public class Q_2(
  @JvmField public val b: Any?,
  @JvmField public val a: Int,
) : Function1<Any?, Any?> {
  public override fun invoke(p0: Any?): Any? {
    when (a) {
      // Mode 0 expects b to be a String and p0 a SQLiteConnection; any other type throws
      // ClassCastException.
      0 -> return WorkSpecDao_Impl.r(b as String, p0 as SQLiteConnection)
      1 -> {
        val index = p0 as Int
        val descriptor = b as h9.g
        // Joins the entry at the same index of f and g as "name: value", so both must hold at
        // least index + 1 entries.
        return descriptor.f[index] + ": " + descriptor.g[index].a()
      }
      else -> {
        val handler = b as FunctionItemClickHandler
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
