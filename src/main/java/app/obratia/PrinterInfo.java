/*
 * Decodes a printer information reply from a raw byte array into final fields and renders them as
 * labelled text. Status and equipment are single unsigned bytes at offsets 0 and 2, the four size
 * limits are read with NetUtils.readShort at offsets 132, 134, 136 and 138, and the data-type
 * value with NetUtils.readInt at offset 144.
 */
package app.obratia;

import app.net.NetUtils;

public final class PrinterInfo {
    public final long availableDataTypes;
    public final int equipped;
    public final int maxHeight;
    public final int maxWidth;
    public final int minHeight;
    public final int minWidth;
    public final int printerStatus;

    public PrinterInfo(byte[] data) {
        // Masking with 0xff maps the signed byte to 0..255, so a 0xFF byte becomes 255 and matches
        // PSTAT_NONE instead of being -1.
        this.printerStatus = data[0] & 0xff;
        this.equipped = data[2] & 0xff;
        this.minWidth = NetUtils.readShort(132, data);
        this.minHeight = NetUtils.readShort(134, data);
        this.maxWidth = NetUtils.readShort(136, data);
        this.maxHeight = NetUtils.readShort(138, data);
        this.availableDataTypes = NetUtils.readInt(144, data);
    }

    @Override
    public final String toString() {
        int status = this.printerStatus;
        // Nested ternary: 1 is idle, 2 busy, 255 none, and any other value reads as unknown.
        String text = (status != 1 ? status != 2 ? status != 255 ? "Printer Status : Unknown..."
                : "Printer Status : PSTAT_NONE" : "Printer Status : PSTAT_BUSY" : "Printer Status : PSTAT_IDLE")
                + "\n" + "Equipped : ";
        int equippedType = this.equipped;
        if (equippedType == 0) {
            text = text + "EQUIPPED_UNKNOWN";
        } else if (equippedType == 1) {
            text = text + "EQUIPPED_NONE";
        } else if (equippedType == 2) {
            text = text + "EQUIPPED_CARD_CP";
        } else if (equippedType == 3) {
            text = text + "EQUIPPED_L_CP";
        } else if (equippedType == 4) {
            text = text + "EQUIPPED_POST_CP";
        } else if (equippedType != 255) {
            text = text + "Unknown...";
        } else {
            text = text + "EQUIPPED_NOT_SUPPORT";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(text + "\n");
        sb.append("Min (w,h) : ");
        sb.append(this.minWidth);
        sb.append(",");
        sb.append(this.minHeight);
        sb.append("\n");
        sb.append("Max (w,h) : ");
        sb.append(this.maxWidth);
        sb.append(",");
        sb.append(this.maxHeight);
        sb.append("\n");
        sb.append("AvailablePrintDataType : ");
        sb.append(this.availableDataTypes);
        sb.append("\n");
        return sb.toString();
    }
}
