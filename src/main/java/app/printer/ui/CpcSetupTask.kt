/*
 * Marks the CPC repository as logged in, using a token manager built from the application context.
 * It then shows the connecting dialog and starts the screen's communication thread with
 * forceReload passed through.
 */
package app.printer.ui

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

/**
 * CPC ログイン処理
 *
 * ログイン状態を設定し、接続ダイアログを表示して通信スレッドを開始する
 */
class CpcSetupTask(
    private val screen: FunctionItemClickHandler,
    private val forceReload: Boolean
) : Runnable {

    override fun run() {
        val context = MyApplication.getAppContext()
        val tokenManager = RenneRiaTokenManager(context)
        CpcPrinterRepository(tokenManager).setLoggedIn(true)
        screen.showConnectingDialog()
        screen.startCommunicationThread(forceReload)
    }
}
