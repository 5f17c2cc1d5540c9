/*
 * Dismisses the loading dialog, then hands SetupActionRunnable action 1 to the activity's UI
 * thread.
 */
package app.printer.select2

import app.printer3.SetupActionRunnable
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class SelectRefreshRunnable(private val fragment: SelectFragment) : Runnable {
    override fun run() {
        val fragment = fragment
        // 情報取得中ダイアログ消去
        fragment.dismissLoadingDialog()
        fragment.mainActivity.runOnUiThread(SetupActionRunnable(fragment, 1))
    }
}
