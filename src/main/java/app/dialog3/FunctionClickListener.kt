/*
 * Adapts a plain function to a dialog click listener, calling it for any button and ignoring its
 * result.
 */
package app.dialog3

import android.content.DialogInterface

class FunctionClickListener(
    private val function: () -> Any?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        function.invoke()
    }
}
