/*
 * Dialog button handler that stores true under key_is_guided_customize_button in the
 * CustomizeGuideSettings preferences whenever it is clicked, whichever button index it receives.
 */
package app.printer.select2

import android.content.DialogInterface
import app.prefs.NamedPrefStore
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

class CustomizeGuideConfirmListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val application = MyApplication.getAppContext()
        NamedPrefStore(application, "CustomizeGuideSettings")
            .put(true, "key_is_guided_customize_button")
    }
}
