/*
 * Treats two setup-on-printer infos as matching when both currentSupportCode and mainStatus are
 * equal; all other fields are ignored.
 */
package printer.flow

import functional.BiPredicate
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetupOnPrinterInfo

class PrinterStatusComparator : BiPredicate<CLSSSetupOnPrinterInfo, CLSSSetupOnPrinterInfo> {
    override fun test(t: CLSSSetupOnPrinterInfo, t2: CLSSSetupOnPrinterInfo): Boolean {
        return t2.currentSupportCode.equals(t.currentSupportCode) && t2.mainStatus.equals(t.mainStatus)
    }
}
