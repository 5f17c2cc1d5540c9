package app.printer.ui

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

/**
 * Handles the clicks on the home function items of [activity]. Only the host is here for now: the full
 * handler, FunctionItemClickHandler.java beside it, replaces this file once its supertypes compile.
 */
class FunctionItemClickHandler(val activity: PrinterConnectActivity)
