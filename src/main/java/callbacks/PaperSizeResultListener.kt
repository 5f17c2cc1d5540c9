package callbacks

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import alviren.AlviRenSettings
import alviren.PaperSize
import app.lordatro.PrintSettingsStore
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

/**
 * Keeps the paper size picked for the CV tool: the same paper choice the view model offered,
 * read again from the printer, at the picked index.
 */
class PaperSizeResultListener(private val activity: ViewerActivity) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        val index = result.getInt("selectedId", -1)
        val printer = activity.viewModel.printer as? IjCsPrinterExtension ?: return
        val choice = printer.getAvailablePrintSettings(MyApplication.getAppContext(), 0, false) ?: return
        if (index < 0 || index >= choice.settingIds.size) return
        // The printer's own size entry gives the bordered width and length, in hundredths of a
        // millimetre like its margins.
        val sizeInfo = printer.capPrint?.sizeinfo?.firstOrNull { it.papersizeID == choice.settingIds[index] } ?: return
        val paperSize = PaperSize(choice.displayNames[index], choice.settingIds[index].toString(),
            (sizeInfo.borderprintWidth / 100.0).toString(), (sizeInfo.borderprintLength / 100.0).toString())
        PrintSettingsStore.setPrintSettings(AlviRenSettings(index, paperSize))
    }
}
