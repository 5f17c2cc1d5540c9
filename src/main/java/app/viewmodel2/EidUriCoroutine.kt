/*
 * Resolves an EID URI for a printer by fetching its device status. When the fetch returns no
 * parsed status, it falls back to the status XML already cached on the printer. Otherwise it takes
 * the EID base URL from the status's eidInfo. Unless the service agreement is AGREE, snma query
 * parameters are stripped before the URL is parsed. As a side effect, the first successful fetch
 * caches the status XML on the printer and hands the printer to statusUpdater.connect.
 */
package app.viewmodel2

import android.net.Uri
import app.agreement.AgreementManager
import app.agreement.AgreementState
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterStatusFetcher
import printer.registration.PrinterRegistrar
import java.util.regex.Pattern

/**
 * EID URIを取得する。
 * CLSSからデバイス状態を取得し、エンドポイント情報からEID baseUrl情報を取得してURIを返す。
 *
 * @return EID URI（取得できない場合はnull）
 */
internal class EidUriCoroutine(private val viewModel: ChatbotViewModel, private val printer: PrinterDevice , private  val statusUpdater: PrinterRegistrar) {
    /**
     * Returns null when the fetch throws, when no base URL is found, or when
     * CLSSReplaceRedirectUrl yields null.
     */
    fun resolve(): Uri? {
        var eidUri: Uri? = null
        val deviceStatusResult = try
        {
            PrinterStatusFetcher.getDeviceStatus(
                printer.ipAddress,
                printer.protocolGettingStatus,
                false,
                false
            )
        }
        catch (e: Exception) {
            // eidUri is still null at this point, so any exception from the status fetch makes the
            // whole call return null.
            return eidUri
        }

        val deviceStatus = deviceStatusResult.deviceStatus
        if (deviceStatus == null) {
            // In the fallback path, a printer with no cached XML yields null.
            if (printer.xmlStatusDevice != null) {
                val xmlStatus = CLSSUtility.CLSSReplaceRedirectUrl(printer.xmlStatusDevice)
                if (xmlStatus != null) {
                    eidUri = Uri.parse(xmlStatus)
                }
            }
        } else {
            //CLSSデバイス状態（文字列）保存
            var xmlStatus = deviceStatus.xml
            // The XML is cached only if none is stored yet, so a later fetch never overwrites it,
            // and connect runs only on that first caching.
            if (printer.xmlStatusDevice == null) {
                printer.xmlStatusDevice = xmlStatus
                statusUpdater.connect(printer)
            }

            // endpointTypeがEIDのbaseUrlの取得
            val clssEidBaseUrl = CLSSUtility.CLSSGetEidBaseUrl(deviceStatus.eidInfo)
            if (clssEidBaseUrl != null) {
                //Eid baseUrl情報
                val baseUrl = clssEidBaseUrl.baseUrl
                if (baseUrl != null) {
                    // SNMAを消す
                    if (AgreementManager.serviceAgreement == AgreementState.AGREE) {
                        // 削除しない
                        eidUri = Uri.parse(baseUrl)
                    } else {
                        // SNMAを削除する。
                        val pattern = Pattern.compile("&snma=[^&]*|(?<=\\?)snma=[^&]*&?")
                        // Each snma parameter is removed with one of its separators, e.g.
                        // "a=1&snma=x&b=2" becomes "a=1&b=2" and "?snma=x&b=2" becomes "?b=2".
                        val matcher = pattern.matcher(baseUrl)
                        val returnUrl = matcher.replaceAll("")
                        eidUri = Uri.parse(returnUrl)
                    }
                }
            }
        }

        return eidUri
    }
}
