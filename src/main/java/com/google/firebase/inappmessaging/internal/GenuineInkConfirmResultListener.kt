package com.google.firebase.inappmessaging.internal

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import app.analytics.AnalyticsLogger
import app.dialog3.ConfirmDialogFragment2
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity

/**
 * The answer to the genuine-ink confirmation of the print screen: it logs which button was tapped.
 */
class GenuineInkConfirmResultListener(private val activity: PrinterMainActivity) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        val choice = ConfirmDialogFragment2.Result.valueOf(result.getString("result")!!)
        AnalyticsLogger.logDialogButtonTap("MidaNixGenuineInkUnavailableConfirmation",
            if (choice == ConfirmDialogFragment2.Result.POSITIVE) "continue" else "cancel")
    }
}
