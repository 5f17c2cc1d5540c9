package jp.co.fenrovex.oip.android.cnps.dc.event;

import java.util.ArrayList;

import jp.co.fenrovex.oip.android.cnps.dc.utility.event.CbioEventBase;

/**
 * Class that retains the result of a job issue/print start process for job information.<br>
 * Class which notifies a caller that job information job issue/print start processing is completed (success/failure).
 */
public class HttpPostEvent extends CbioEventBase {
    /** Http event type */
    private int mHttpEventType;
    /** Result code at the time when produce a job information*/
    private int mResultCode;
    /** Number of pages */
    private int mPageCount;
    /**
     * Progress(Number of uploaded byte data).
     */
    private long mBytes;
    /**
     * Upload size(number of byte).
     */
    private long mTotalBytes;
    /** URLs */
    private ArrayList<String> mURLs;

    /** Document Id */
    private String mDocumentId;
    /** ConvertJob Id */
    private String mConvertJobId;

    /**
     * Constructor.
     *
     * @param uiHttpEventType Http event type, also used as the event ID
     * @param uiResultCode Result code at the time when produce a job information
     * @param uiPageCount Number of pages
     * @param iBytes Number of uploaded byte data
     * @param iTotalBytes Upload size(number of byte)
     * @param sDocumentId Document ID (type 4) or convert job ID (type 2)
     */
    public HttpPostEvent(final int uiHttpEventType, final int uiResultCode,
            final int uiPageCount, final long iBytes, final long iTotalBytes,
            final String sDocumentId) {
        // The event type is also the event ID of the base class.
        super(uiHttpEventType);

        // Keep http event type
        mHttpEventType = uiHttpEventType;

        // Each type keeps only its own fields. Type 1 keeps the result code and page count, and
        // type 0 keeps the byte counts. Type 4 keeps the string as the document ID, and type 2
        // keeps it as the convert job ID. All other fields stay 0 or null.
        if (uiHttpEventType == 1) {
            // Keep result code
            mResultCode = uiResultCode;
            // Keep page count
            mPageCount = uiPageCount;
        } else if (uiHttpEventType == 0) {
            // Keep uploaded byte data
            mBytes = iBytes;
            // Keep upload size
            mTotalBytes = iTotalBytes;

        } else if (uiHttpEventType == 4) {
            mDocumentId = sDocumentId;
        } else if (uiHttpEventType == 2) {
            // The same argument fills a different field for type 2, so getDocumentId stays null
            // for that event.
            mConvertJobId = sDocumentId;
        }

    }

    /**
     * Constructor.
     *
     * @param uiHttpEventType Http event type, also used as the event ID
     * @param uiResultCode Result code at the time when produce a job information
     * @param uiPageCount Number of pages
     * @param iBytes Not used
     * @param iTotalBytes Not used
     * @param uiURLs URLs
     */
    public HttpPostEvent(final int uiHttpEventType, final int uiResultCode,
            final int uiPageCount, final long iBytes, final long iTotalBytes,
            final ArrayList<String> uiURLs) {
        super(uiHttpEventType);

        // Keep http event type
        mHttpEventType = uiHttpEventType;

        // Only types 1 and 6 keep anything beyond the type. The byte counts are always ignored
        // here, so getBytes and getTotalBytes return 0. The list is stored by reference, so later
        // changes to the caller's list show through getURLs.
        if (uiHttpEventType == 1 || uiHttpEventType == 6) {
            // Keep result code
            mResultCode = uiResultCode;
            // Keep page count
            mPageCount = uiPageCount;

            // Keep URLs
            mURLs = uiURLs;
        }

    }

    /**
     * Progress(Number of uploaded byte data).
     *
     * @return Progress
     */
    public long getBytes() {
        return mBytes;
    }
    /**
     * Get the convert job id.
     *
     * @return convertJobId
     */
    public String getConvertJobId() {
        // Null unless built with the string constructor and type 2.
        return mConvertJobId;
    }

    /**
     * Get the Document id.
     *
     * @return documentId
     */
    public String getDocumentId() {
        // Null unless built with the string constructor and type 4.
        return mDocumentId;
    }

    /**
     * Acquire Http event type.<br>
     *
     * @return Http event
     */
    public int getHttpEventType() {
        return mHttpEventType;
    }

    /**
     *  get the page count.
     *
     * @return Number of pages.
     */
    public int getPageCount() {
        return mPageCount;
    }

    /**
     * Acquired result code.
     *
     * @return The result code.
     */
    public int getResultCode() {
        return mResultCode;
    }

    /**
     * Upload size(number of byte).
     *
     * @return Upload size.
     */
    public long getTotalBytes() {
        return mTotalBytes;
    }

    /**
     * Get the URLs (set for the http event types 1 and 6).
     *
     * @return URLs
     */
    public ArrayList<String> getURLs() {
        // Null unless built with the list constructor and type 1 or 6.
        return mURLs;
    }

}
