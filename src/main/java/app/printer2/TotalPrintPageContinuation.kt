/*
 * Reads a printer's device status, stores its XML on the printer and passes the printer to the
 * registrar's connect. It then parses the XML for the total page count. A non-PrinterDevice,
 * missing status or XML, a failed parse and any exception all return -1.
 */
package app.printer2

import app.webarchive.ConnectionRouter
import deviceinfo.DeviceInfoParser
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher
import printer.Printer

suspend fun getTotalPrintPage(printer: Printer, holder: PrinterManagerHolder): Int
{
    if(printer !is PrinterDevice) return -1

    val connectionRouter = ConnectionRouter.getInstance("ConnectionGetTotalPrintPage")

    try
    {
        // The route is marked inside try, so the finally releases it even if marking or any later
        // step throws.
        connectionRouter.performAction(ConnectionRouter.toUsageFlag(printer))

        val status = PrinterStatusFetcher.getDeviceStatus(
            printer.ipAddress,
            printer.protocolGettingStatus,
            false,
            false
        )

        if(status.deviceStatus == null) return -1

        val xmlStatusDevice = status.deviceStatus!!.xml

        if(xmlStatusDevice == null) return -1

        printer.xmlStatusDevice = xmlStatusDevice

        holder.printerManagerService.connect(printer)

        // The XML is read back from the printer after connect, so parsing sees the field as it
        // stands at that point.
        val xmlStr = printer.xmlStatusDevice

        if(xmlStr == null) return -1

        val infoSvc = DeviceInfoParser.parse(xmlStr) ?: return -1

        return infoSvc.totalPaperNum
    }
    catch (_: Exception) { }
    finally
    {
        connectionRouter.performUsage(ConnectionRouter.toUsageFlag(printer))
    }

    return -1
}
