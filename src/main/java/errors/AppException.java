package errors;

/** An error of the app, carrying its error type (e.g. 100 invalid argument, 1006 no file). */
public class AppException extends Exception {
    public final int errorType;

    public AppException(int errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public AppException(int errorType, String message, Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
    }

    public AppException(int errorType) {
        this.errorType = errorType;
    }
}
