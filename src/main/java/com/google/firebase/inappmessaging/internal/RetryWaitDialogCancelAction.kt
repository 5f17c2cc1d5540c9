package com.google.firebase.inappmessaging.internal

import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * The cancel action of the home tab's communication-error dialog: the dialog is closed and
 * forgotten, so the next check builds a new one.
 */
class RetryWaitDialogCancelAction(private val fragment: SelectFragment) {
    fun dismissDialog() {
        fragment.retryWaitDialog?.dismiss()
        fragment.retryWaitDialog = null
    }
}
