package barcode;

public final class FormatException extends ReaderException {
    public static final FormatException INSTANCE;

    static {
        FormatException formatException = new FormatException();
        INSTANCE = formatException;
        formatException.setStackTrace(ReaderException.STACK_TRACE);
    }

    public static FormatException getFormatInstance() {
        return INSTANCE;
    }
}
