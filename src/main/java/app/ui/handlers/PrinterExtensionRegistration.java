/*
 * Deferred action that, when invoked, passes a printer extension to the viewer's view model as a
 * layout button tap. It always returns null.
 */
package app.ui.handlers;

import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import kotlin.jvm.functions.Function0;

public final class PrinterExtensionRegistration implements Function0<Object> {
    public final ViewerPrinterClickListener owner;
    public final IjCsPrinterExtension extension;

    public PrinterExtensionRegistration(ViewerPrinterClickListener printerExtensionHost, IjCsPrinterExtension ijCsPrinterExtension) {
        this.owner = printerExtensionHost;
        this.extension = ijCsPrinterExtension;
    }

    @Override // Function0<Object>
    public final Object invoke() {
        // The view model is fetched through viewerActivity at call time rather than at
        // construction.
        this.owner.viewerActivity.getViewModel().onTapLayoutButton(this.extension);
        return null;
    }
}
