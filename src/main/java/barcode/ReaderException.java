package barcode;

/**
 * Base of the decoding failures; shared instances use an empty stack trace.
 */
public abstract class ReaderException extends Exception {
    public static final StackTraceElement[] STACK_TRACE = new StackTraceElement[0];
}
