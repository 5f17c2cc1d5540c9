package com.google.firebase.inappmessaging.internal

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity

/** Cancels the viewer's running CV tool job when its progress dialog is cancelled. */
class CvToolCancelListener(private val activity: ViewerActivity) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        if (result.getBoolean("canceled")) {
            activity.viewModel.pendingJob?.cancel()
        }
    }
}
