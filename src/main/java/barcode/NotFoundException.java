/*
 * Holds one shared not-found exception, created once with ReaderException's fixed stack trace so
 * that every throw reuses it.
 */
package barcode;

public final class NotFoundException extends ReaderException {
    public static final NotFoundException INSTANCE;

    static {
        NotFoundException notFoundException = new NotFoundException();
        INSTANCE = notFoundException;
        notFoundException.setStackTrace(ReaderException.STACK_TRACE);
    }
}
