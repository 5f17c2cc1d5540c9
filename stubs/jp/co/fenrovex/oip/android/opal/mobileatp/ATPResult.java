// Stand-in for the conversion server's sign-in library, which can't be had here; it signs nobody in.
package jp.co.fenrovex.oip.android.opal.mobileatp;

/** Result of a sign-in library call; 0 is success. */
public class ATPResult {
    /** The code every call answers with here: the sign-in service is not reachable. */
    public static final int RESULT_UNAVAILABLE = 1;

    private final int resultCode;

    public ATPResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
