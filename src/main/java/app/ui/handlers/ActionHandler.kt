package app.ui.handlers

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import app.printer.ui.FunctionItemClickHandler

// kind 0: SetupActivity presenter callback; otherwise opens the given url as "Ppcl"
class ActionHandler(private val outer: Any, private val fragment: Int) : (Any?) -> Any? {
    /**
     * fragment 0 passes -1 to onDialogResult; otherwise p1 must be a String url, opened with
     * "&target=inapp" appended.
     */
    override fun invoke(p1: Any?): Any? {
        if (fragment == 0) {
            val a = outer as SetupActivity
            a.presenter!!.onDialogResult(-1)
            return Unit
        }
        val url = p1 as String
        val h = outer as FunctionItemClickHandler
        h.navigationHelper.openUrlWithQuery(url, "Ppcl", "&target=inapp")
        return Unit
    }
}
