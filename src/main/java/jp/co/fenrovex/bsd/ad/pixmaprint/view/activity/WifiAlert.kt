package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import app.printer.ui.UiUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

/** Tells that Wi-Fi is off, so the printer cannot be reached. */
object WifiAlert {
    /** Shows message, or the plain no-Wi-Fi text when it is null, from any thread. */
    @JvmStatic
    fun show(message: String?) {
        val context = MyApplication.getAppContext()
        UiUtils.showToast(context, message ?: context.getString(R.string.ms_NoConnectWifi))
    }
}
