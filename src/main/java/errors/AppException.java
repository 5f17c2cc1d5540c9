package errors;

/** An error of the app, carrying its error type (e.g. 100 invalid argument, 1006 no file). */
public class AppException extends Exception {
    public final int errorType;
    /** For an error the server answered (types 1 and 2): its message, code and detail. */
    public String errorMessage;
    public int errorCode;
    public String errorDetail;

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

    public AppException(int errorType, String errorMessage, int errorCode, String errorDetail) {
        super(errorMessage);
        this.errorType = errorType;
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }
}
