/*
 * Builds a CpcPrinterRepository around a RenneRiaTokenManager made from the application context;
 * each invoke call creates new instances, which are returned typed as Any.
 */
package app.di2

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

class CpcStoreFactory : () -> Any {
    override fun invoke(): Any {
        val context = MyApplication.getAppContext()
        val prefix = RenneRiaTokenManager(context)
        return CpcPrinterRepository(prefix)
    }
}
