package app.scan;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.ScanSettings;

/**
 * The settings of one scan job as the SETPARAMS request carries them.
 */
public final class ScanParams {

    public final ScanSettings settings;

    public final int scanMode;

    public ScanParams(ScanSettings settings, int scanMode) {
        this.settings = settings;
        this.scanMode = scanMode;
    }

    /**
     * Mode, type, color, paper size (the platen size in mode 0, else the feeder size) and duplex,
     * one byte each.
     */
    public byte[] toBytes() {
        int paperSize = scanMode == 0 ? settings.getPaperSizeForBook() : settings.getPaperSizeForAdf();
        return new byte[] { (byte) scanMode, (byte) settings.getType(), (byte) settings.getColor(),
                (byte) paperSize, (byte) settings.getDuplex() };
    }
}
