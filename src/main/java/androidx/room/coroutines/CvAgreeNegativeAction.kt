package androidx.room.coroutines

import app.dialog3.CvServiceAgreeDialog

/** Negative button of the CV service agreement dialog: reports NEGATIVE, then dismisses. */
class CvAgreeNegativeAction(private val dialog: CvServiceAgreeDialog, private val variant: Int) : () -> Unit {
    override fun invoke() {
        CvServiceAgreeDialog.notifyResult(dialog, CvServiceAgreeDialog.ButtonResult.NEGATIVE)
        dialog.dismiss()
    }
}
