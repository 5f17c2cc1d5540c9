package clss.ncc;

/***
 * Ncc class system error
 * The error, which happened with an WirelessSetupUtils class in it is notified.
 *
 */
public class WirelessSetupException extends Exception {

	private static final long serialVersionUID = -2926044794033312784L;

	/**
	 * getStatus returns one of these. The constructors without a status argument use ERROR (-1).
	 */
	public static final int NO_ERROR = 0;
	public static final int PHASE_CANTCANCEL = 1;
	public static final int ERROR = -1;
	public static final int ERROR_CONNECTION = -2;
	public static final int ERROR_CONFLICT = -3;
	public static final int ERROR_VERSION = -4;

	private final int mStatus;

	/**
	 * Constructors are package-private, so only clss.ncc code can create this exception.
	 */
	WirelessSetupException() {
		super();
		mStatus = ERROR;
	}

	/**
	 * No detail message, so getMessage returns null.
	 */
	WirelessSetupException(int status) {
		this.mStatus = status;
	}

	WirelessSetupException(String detailMessage) {
		super(detailMessage);
		mStatus = ERROR;
	}

	WirelessSetupException(String detailMessage, int status) {
		super(detailMessage);
		this.mStatus = status;
	}

	/**
	 * @return Error ID.
	 */
	int getStatus() {
		return mStatus;
	}


}
