/*
 * Dialog listener that passes the index fixed at construction to the setup presenter's
 * onPhaseChanged, whatever button was pressed; the !! throws if the dialog is detached.
 */
package app.ui.handlers

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

class SetupDialogClickListener3(val owner: SetupActivity.ProgressDialog2, val index: Int) :
    DialogInterface.OnClickListener 
{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        (owner.activity as SetupActivity?)!!.presenter!!.onPhaseChanged(index)
    }
}
