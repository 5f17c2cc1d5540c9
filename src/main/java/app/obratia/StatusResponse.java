/*
 * Parses a device status reply into final fields and formats them as text. The constructor checks
 * the reported size and a leading short first; on failure every numeric field is zero and valid is
 * false, so callers should test valid before trusting the values. Six ints are read at offsets 8
 * to 28 in steps of four, and toString maps the error, request and device status codes to their
 * names.
 */
package app.obratia;

import app.net.NetUtils;

public final class StatusResponse {
    public final long dataRequest;
    public final long deviceStatus;
    public final long errorCode;
    public final long length;
    public final long offset;
    public final long retryCount;
    /**
     * False when the constructor rejected the reply; the zero fields then say nothing about the
     * device.
     */
    public final boolean valid;

    public StatusResponse(byte[] data, int size) {
        // Rejects a reply whose size is under 64 or whose first short is non-zero; every final
        // field must still be assigned on this path, hence the zeros before returning.
        if (size < 64 || NetUtils.readShort(0, data) != 0) {
            this.deviceStatus = 0L;
            this.errorCode = 0L;
            this.dataRequest = 0L;
            this.retryCount = 0L;
            this.offset = 0L;
            this.length = 0L;
            this.valid = false;
            return;
        }
        // Each field sits four bytes after the previous one: status at 8, error 12, request 16,
        // retry 20, offset 24, length 28.
        this.deviceStatus = NetUtils.readInt(8, data);
        this.errorCode = NetUtils.readInt(12, data);
        this.dataRequest = NetUtils.readInt(16, data);
        this.retryCount = NetUtils.readInt(20, data);
        this.offset = NetUtils.readInt(24, data);
        this.length = NetUtils.readInt(28, data);
        this.valid = true;
    }

    @Override
    public final String toString() {
        String errorText;
        // The long is cast to int so it can drive a switch; only its low 32 bits are compared, and
        // any code not listed prints Unknown.
        switch ((int) this.errorCode) {
            case 0:
                errorText = "error : ERROR_NONE";
                break;
            case 65793:
                errorText = "error : ERROR_PAPEREND";
                break;
            case 65794:
                errorText = "error : ERROR_NOTRAY";
                break;
            case 65795:
                errorText = "error : ERROR_DIFFERENTTRAY";
                break;
            case 65797:
                errorText = "error : ERROR_UNKNOWNTRAY";
                break;
            case 65799:
                errorText = "error : ERROR_PAPERABNORMAL";
                break;
            case 66049:
                errorText = "error : ERROR_INKEND";
                break;
            case 66050:
                errorText = "error : ERROR_NOINKCASSETE";
                break;
            case 66051:
                errorText = "error : ERROR_DIFFERENTINKCASSETTE";
                break;
            case 66053:
                errorText = "error : ERROR_UNKNOWNINKCASETTE";
                break;
            case 66306:
                errorText = "error : ERROR_NOTRAYANDINKCASSETTE";
                break;
            case 66307:
                errorText = "error : ERROR_DIFFERENTTRAYANDINKCASSETTE";
                break;
            case 66311:
                errorText = "error : ERROR_INCORRECTPAIR";
                break;
            case 130819:
                errorText = "error : ERROR_LOWBATTERY";
                break;
            case 261893:
                errorText = "error : ERROR_DECODE";
                break;
            case 16711940:
                errorText = "error : ERROR_PAPERJAM";
                break;
            case 16712198:
                errorText = "error : ERROR_INKABNORMAL";
                break;
            case 16776964:
                errorText = "error : ERROR_CMD";
                break;
            default:
                errorText = "error : Unknown...";
                break;
        }
        String text = errorText + "\n" + "Data Request : ";
        // Request codes are compared as exact values; 262144 reaches the last else, and any other
        // unlisted value prints Unknown.
        int request = (int) this.dataRequest;
        if (request == 0) {
            text = text + "REQUEST_NON";
        } else if (request == 65536) {
            text = text + "REQUEST_STARTPRINT";
        } else if (request == 131072) {
            text = text + "REQUEST_REQUEST_JPEG";
        } else if (request == 196608) {
            text = text + "REQUEST_ENDPRINT";
        } else if (request != 262144) {
            text = text + "Unknown...";
        } else {
            text = text + "REQUEST_CANCEL";
        }
        text = text + "\n" + "Device Status : ";
        String statusText;
        // Same cast as the error switch; an unmatched device status prints only Unknown...,
        // without a STAT_ name.
        switch ((int) this.deviceStatus) {
            case 0:
                statusText = "STAT_IDLE";
                break;
            case 255:
                statusText = "STAT_INIT";
                break;
            case 65280:
                statusText = "STAT_CANCEL_WAIT";
                break;
            case 65281:
                statusText = "STAT_INITIALIZE";
                break;
            case 65282:
                statusText = "STAT_YELLOW_HEAT";
                break;
            case 65283:
                statusText = "STAT_YELLOW_PRINTING";
                break;
            case 65284:
                statusText = "STAT_MAGENTA_HEAT";
                break;
            case 65285:
                statusText = "STAT_MAGENTA_PRINTING";
                break;
            case 65286:
                statusText = "STAT_CYAN_HEAT";
                break;
            case 65287:
                statusText = "STAT_CYAN_PRINTING";
                break;
            case 65288:
                statusText = "STAT_OVERCOAT_HEAT";
                break;
            case 65289:
                statusText = "STAT_OVERCOAT_PRINTING";
                break;
            case 65290:
                statusText = "STAT_PRINTFINALIZE";
                break;
            case 65535:
                statusText = "STAT_CRITICAL_ERROR";
                break;
            default:
                statusText = "Unknown...";
                break;
        }
        // The result has four lines, error, data request, device status, then retry, offset and
        // length as raw numbers, with no trailing newline.
        StringBuilder sb = new StringBuilder();
        sb.append(text + statusText + "\n");
        sb.append("retry : ");
        sb.append(this.retryCount);
        sb.append(", offset : ");
        sb.append(this.offset);
        sb.append(" ,len : ");
        sb.append(this.length);
        return sb.toString();
    }
}
