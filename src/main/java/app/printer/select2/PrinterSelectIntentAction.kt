/*
 * Wraps an intent as a function that starts it for a result with request code 1 from the fragment
 * and returns Unit.
 */
package app.printer.select2

import android.content.Intent
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.PrinterSelectFragment

class PrinterSelectIntentAction(
    val fragment: PrinterSelectFragment,
    val intent: Intent
) : () -> Any? {
    override fun invoke(): Any {
        fragment.startActivityForResult(intent, 1)
        return Unit
    }
}
