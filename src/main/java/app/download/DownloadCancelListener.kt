package app.download

import android.content.DialogInterface
import util.functions.ViewActionLambda

/** Cancel button of the downloading dialog: runs ViewActionLambda's kind on target. */
class DownloadCancelListener(private val target: Any, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        ViewActionLambda(target, kind)()
    }
}
