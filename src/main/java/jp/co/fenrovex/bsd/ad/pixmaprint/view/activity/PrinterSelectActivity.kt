/*
 * Shows the printer-selection layout and sets its toolbar, titled printer_select_title, as the
 * action bar; everything else is inherited from PrinterConnectActivity.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class PrinterSelectActivity : PrinterConnectActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer_select)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.setTitle(R.string.printer_select_title)
        setSupportActionBar(toolbar)
    }
}
