package barcode;

public final class ChecksumException extends ReaderException {
    public static final ChecksumException INSTANCE;

    static {
        ChecksumException checksumException = new ChecksumException();
        INSTANCE = checksumException;
        checksumException.setStackTrace(ReaderException.STACK_TRACE);
    }

    public static ChecksumException getChecksumInstance() {
        return INSTANCE;
    }
}
