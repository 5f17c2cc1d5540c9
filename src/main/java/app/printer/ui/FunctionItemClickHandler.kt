package app.printer.ui

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseActivity

/**
 * Handles the clicks on the home function items of [activity].
 */
class FunctionItemClickHandler(val activity: BaseActivity)
