package scanner;

/**
 * What a scanner reply says: its result, and the reason the scanner gives when it is busy.
 */
public final class ScanResponse {

    public enum Result { OK, NG, BUSY, ERROR }

    public enum Reason { NONE, PC_SCANNING, RETRY, OTHER }

    public enum PrinterState { IDLE, BUSY }

    private ScanResponse() {
    }
}
