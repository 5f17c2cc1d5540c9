package scanner;

import app.error.MediaType;
import app.scan.ScanParams;

import java.nio.charset.StandardCharsets;

/**
 * One exchange with a scanner: encodes a request and decodes its reply into the device status,
 * the busy reason and the error text that callers read afterwards.
 * Nothing in the tree describes the scanner's wire format. Here a request is the ordinal of its
 * type, and a reply is its result ordinal, then the device status, then the busy reason ordinal,
 * then (for GETERROR) the error text in ASCII. GETSTATUS replies carry the paper source in byte 3
 * (0 is the platen), GETCALIBRATION replies the calibration state in byte 1, and RID replies the
 * block flags in byte 3 and the image length (big-endian) in bytes 4 to 7, the image following
 * from byte 16. SETPARAMS requests carry the job parameters after the type byte.
 */
public class ScanCommand {

    public enum Type { GETSTATUS, GETERROR, S2H, SETPARAMS, STARTSCAN, GETCALIBRATION, GETSCANLINE, RID, STOP }

    public enum State { OTHER_STATE, MAKE_SHADING_DATA_JUDGEMENT, MAKE_SHADING_DATA, SCANNING }

    public ScanParams params;

    public int source;

    public int calibration;

    public long dataLength;

    public int flags;

    public int deviceStatus;

    public ScanResponse.Reason reason = ScanResponse.Reason.NONE;

    private String errorText = "fatal";

    public byte[] encode(Type type) {
        if (type == Type.SETPARAMS) {
            if (params == null) {
                return null;
            }
            byte[] body = params.toBytes();
            byte[] packet = new byte[body.length + 1];
            packet[0] = (byte) type.ordinal();
            System.arraycopy(body, 0, packet, 1, body.length);
            return packet;
        }
        return new byte[] { (byte) type.ordinal() };
    }

    public ScanResponse.Result decode(Type type, byte[] data, int length) {
        ScanResponse.Result[] results = ScanResponse.Result.values();
        if (data == null || length < 1 || data[0] < 0 || data[0] >= results.length) {
            return ScanResponse.Result.ERROR;
        }
        if (type == Type.GETSTATUS && length > 1) {
            deviceStatus = data[1] & 0xff;
            source = length > 3 ? data[3] & 0xff : 0;
        }
        if (type == Type.GETCALIBRATION) {
            calibration = length > 1 ? data[1] & 0xff : 0;
        }
        if (type == Type.RID) {
            flags = length > 3 ? data[3] & 0xff : 0;
            dataLength = 0;
            for (int i = 4; i < 8 && i < length; i++) {
                dataLength = (dataLength << 8) | (data[i] & 0xff);
            }
        }
        ScanResponse.Reason[] reasons = ScanResponse.Reason.values();
        reason = (length > 2 && data[2] >= 0 && data[2] < reasons.length) ? reasons[data[2]] : ScanResponse.Reason.NONE;
        if (type == Type.GETERROR && length > 3) {
            errorText = new String(data, 3, length - 3, StandardCharsets.US_ASCII);
        }
        return results[data[0]];
    }

    public ScanResponse.PrinterState getState() {
        return deviceStatus == 0 ? ScanResponse.PrinterState.IDLE : ScanResponse.PrinterState.BUSY;
    }

    public MediaType getMediaType(boolean duplex) {
        if (source == 0) {
            return MediaType.BOOK;
        }
        return duplex ? MediaType.ADF_DUPLEX : MediaType.ADF;
    }

    public String getErrorText() {
        return errorText;
    }
}
