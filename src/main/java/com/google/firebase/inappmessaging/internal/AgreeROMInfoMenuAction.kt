package com.google.firebase.inappmessaging.internal

import app.print.intent.PrintIntentHelper
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AgreeROMInfoActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

/**
 * Kind 1: the printer information agreement item of the printer menu, once the printer answered:
 * opens the agreement screen as a tap from the settings menu.
 */
class AgreeROMInfoMenuAction(private val target: Any, private val kind: Int) : PrinterConnectActivity.ActionCallback {
    override fun dispatch() {
        when (kind) {
            1 -> {
                val activity = target as PrinterConnectActivity
                val intent = PrintIntentHelper.copyIntent(activity.intent)
                intent.setClass(activity, AgreeROMInfoActivity::class.java)
                intent.putExtra("from.touch", true)
                activity.startActivity(intent)
            }
        }
    }
}
