package clss;

/**
 * A failure of the native CLSS library, or of a call into it.
 */
public class CLSS_Exception extends Exception {
	public CLSS_Exception(String message) {
		super(message);
	}
}
