package jp.co.fenrovex.android.genie.pdf;

/**
 * Exception raised when a PDF document cannot be opened or read.
 */
public class PDFException extends Exception {

	/**
	 * Reason of the failure.
	 */
	public enum ErrorCode {
		CNPL_ERROR_GENERAL,
		CNPL_ERROR_INVALID_ARGUMENT,
		CNPL_ERROR_PASSWORD_NEEDED,
		CNPL_ERROR_OPEN_PASSWORD_NEEDED,
		CNPL_ERROR_PASSWORD_WRONG,
		CNPL_ERROR_PRINT_NOT_ALLOWED,
		CNPL_ERROR_UNSUPPORTED_SECURITY_HANDLER_AES256
	}

	private final ErrorCode errorCode_;

	public PDFException(ErrorCode errorCode, String message) {
		super(message);
		this.errorCode_ = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode_;
	}
}
