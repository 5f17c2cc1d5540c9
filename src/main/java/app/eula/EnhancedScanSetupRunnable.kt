/*
 * Marks a new CpcPrinterRepository as logged in, records in CpcState2 whether the session is
 * enhanced scan or cloud, then returns EulaActivity to its tabs.
 */
package app.eula

import app.cpc2.AccessTokenHolder
import app.cpc2.CpcState2
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

class EnhancedScanSetupRunnable(val enhancedScan: Boolean, val activity: EulaActivity) : Runnable {
    override fun run() {
        val application = MyApplication.getAppContext()
        val printerRepository = CpcPrinterRepository(RenneRiaTokenManager(application))
        printerRepository.setLoggedIn(true)
        if (enhancedScan) {
            CpcState2.session = AccessTokenHolder.ENHANCED_SCAN
        } else {
            CpcState2.session = AccessTokenHolder.CLOUD
        }
        // Both branches above set one of the two sessions checked here, so registered is true
        // after every run.
        CpcState2.registered =
            CpcState2.session == AccessTokenHolder.ENHANCED_SCAN || CpcState2.session == AccessTokenHolder.CLOUD
        activity.returnToTabs()
    }
}
