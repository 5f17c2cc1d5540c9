/*
 * Keeps one printer manager instance in a public field so other code can share it.
 */
package app.scan.control;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager;

/**
 * プリンターインスタンスの保持クラス
 */
public final class PrinterHolder {

    @NonNull
    public IjPrinterManager printer;

}
