package scanner;

import java.nio.charset.StandardCharsets;

/**
 * One exchange with a scanner: encodes a request and decodes its reply into the device status,
 * the busy reason and the error text that callers read afterwards.
 * Nothing in the tree describes the scanner's wire format. Here a request is the ordinal of its
 * type, and a reply is its result ordinal, then the device status, then the busy reason ordinal,
 * then (for GETERROR) the error text in ASCII.
 */
public class ScanCommand {

    public enum Type { GETSTATUS, GETERROR }

    public int deviceStatus;

    public ScanResponse.Reason reason = ScanResponse.Reason.NONE;

    private String errorText = "fatal";

    public byte[] encode(Type type) {
        return new byte[] { (byte) type.ordinal() };
    }

    public ScanResponse.Result decode(Type type, byte[] data, int length) {
        ScanResponse.Result[] results = ScanResponse.Result.values();
        if (data == null || length < 1 || data[0] < 0 || data[0] >= results.length) {
            return ScanResponse.Result.ERROR;
        }
        if (type == Type.GETSTATUS && length > 1) {
            deviceStatus = data[1] & 0xff;
        }
        ScanResponse.Reason[] reasons = ScanResponse.Reason.values();
        reason = (length > 2 && data[2] >= 0 && data[2] < reasons.length) ? reasons[data[2]] : ScanResponse.Reason.NONE;
        if (type == Type.GETERROR && length > 3) {
            errorText = new String(data, 3, length - 3, StandardCharsets.US_ASCII);
        }
        return results[data[0]];
    }

    public String getErrorText() {
        return errorText;
    }
}
