package jp.co.fenrovex.oip.android.cnps.dc.event;

import jp.co.fenrovex.oip.android.cnps.dc.utility.event.CbioEventBase;

/**
 * Class that retains the result of a deletion process for thumbnail response information.<br>
 * Class which notifies a caller that thumbnail information deletion process processing is completed (success/failure).
 */
public class HttpDeleteEvent extends CbioEventBase {
    /** Http status code */
    private int mHttpStatusCode;
    /** Result code at the time of deleting thumbnail data */
    private int mResultCode;

    /**
     * Constructor.
     *
     * @param uiRequestCode ID which identifies this event
     * @param uiStatusCode  Http status code
     * @param uiResultCode  Result code at the time of deleting thumbnail data
     */
    public HttpDeleteEvent(final int uiRequestCode, final int uiStatusCode, final int uiResultCode) {
        // The request code identifies the event in the base class. The HTTP status code and result
        // code are kept separately, stored as given and never checked against each other.
        super(uiRequestCode);

        // Keep the result
        mResultCode = uiResultCode;
        // Keep http status code
        mHttpStatusCode = uiStatusCode;
    }

    /**
     * Get the Http status code.
     *
     * @return Http status code
     */
    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

    /**
     * Acquired result code.
     *
     * @return Result code
     */
    public int getResultCode() {
        return mResultCode;
    }
}
