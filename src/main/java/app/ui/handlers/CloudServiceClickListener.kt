/*
 * Opens the cloud service list from the photo selection screen when the view is clicked.
 */
package app.ui.handlers

import android.content.Intent
import android.view.View
import app.printer.notify.PrinterSettings
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CloudServiceListActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PhotoSelectActivity

class CloudServiceClickListener(val activity: PhotoSelectActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        activity.apply {
            startCloudService()
        }
    }

    private fun PhotoSelectActivity.startCloudService() {
        // The action is recorded and storage initialised on the shared PrinterSettings instance
        // before the list screen starts.
        PrinterSettings.getInstance().apply {
            recordAction("PhotoCloudServiceSelect")
            initStorage()
        }
        startActivity(Intent(this, CloudServiceListActivity::class.java).apply {
            putExtra("target", 0)
        })
    }
}
