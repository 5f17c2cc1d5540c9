/*
 * Copies the paper size, media, border, color, duplex, borderless extension, image correction and
 * sharpness from one settings object onto both the image and the document print options of the
 * printer in the public field, so the two option sets receive the same values. The printer field
 * must be set before applySettings is called, because the method calls setters on it directly.
 */
package app.printing;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
 * Applies print settings from a {@link CLSSPrintSettingsInfo} object
 * to the image and document print options of an {@link IjCsPrinterExtension}.
 */
public final class PrintSettingsApplier {
    public IjCsPrinterExtension printer;

    public final void applySettings(CLSSPrintSettingsInfo settings) {
        int paperSize = settings.papersize;
        IjCsPrinterExtension printer = this.printer;
        printer.setImgPrintPaperSize(paperSize);
        printer.setImgPrintMedia(settings.mediatype);
        printer.setImgPrintBorder(settings.borderlessprint);
        printer.setImgPrintColor(settings.colormode);
        printer.setImgPrintDuplex(settings.duplexprint);
        printer.setImgBorderlessextension(settings.borderlessextension);
        printer.setImgImagecorrection(settings.imagecorrection);
        printer.setImgSharpness(settings.sharpness);
        // Both auto-setting calls pass the fixed value 2 rather than anything from the settings
        // object, so the image and document options get the same auto setting on every call.
        printer.setImgPrintAutoSetting(2);

        // Mirror image settings to document print options.
        printer.setDocPrintPaperSize(settings.papersize);
        printer.setDocPrintMedia(settings.mediatype);
        printer.setDocPrintBorder(settings.borderlessprint);
        printer.setDocPrintColor(settings.colormode);
        printer.setDocPrintDuplex(settings.duplexprint);
        printer.setDocBorderlessextension(settings.borderlessextension);
        printer.setDocImagecorrection(settings.imagecorrection);
        printer.setDocSharpness(settings.sharpness);
        printer.setDocPrintAutoSetting(2);
    }
}
