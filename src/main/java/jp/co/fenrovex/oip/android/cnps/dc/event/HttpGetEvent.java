package jp.co.fenrovex.oip.android.cnps.dc.event;

import jp.co.fenrovex.oip.android.cnps.dc.utility.event.CbioEventBase;

/**
 * Class that retains the the information when the http get request.
 */
public class HttpGetEvent extends CbioEventBase {
    /** Http event type */
    private int mHttpEventType;
    /** Result code */
    private int mResultCode;
    /** Page number */
    private int mPageNumber;
    /** Thread number */
    private int mThreadNumber;
    /**
     * Progress(Number of downloaded byte data).
     */
    private long mBytes;
    /**
     * Download size(number of byte).
     */
    private long mTotalBytes;
    /**
     * Download file path.
     */
    private String mFilePath;

    /**
     * Constructor. The thread number is set to -1.
     *
     * @param uiHttpEventType Http event type, also used as the event ID
     * @param uiResultCode Result code(Valid when the event type is 1)
     * @param uiPageNumber Page number
     * @param iBytes Number of downloaded byte data(Valid when the event type is 0)
     * @param iTotalBytes Download size(number of byte)(Valid when the event type is 0)
     * @param sFilePath   Download file path(Valid when the event type is 1)
     */
    public HttpGetEvent(final int uiHttpEventType, int uiResultCode, int uiPageNumber,
            long iBytes, long iTotalBytes, String sFilePath) {
        // Delegates with -1 as the thread number, so getThreadNumber returns -1 for every event
        // built through this constructor.
        this(uiHttpEventType, uiResultCode, uiPageNumber, iBytes, iTotalBytes,
                sFilePath, -1);
    }

    /**
     * Acquire download file path.<br>
     * It is only set when the event type is 1.<br>
     *
     * @return Download file path
     */
    public String getFilePath() {
        // Null unless the event type was 1.
        return mFilePath;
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
     * Acquire Page number.
     *
     * @return Page number
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Acquired result code.
     *
     * @return Result code
     */
    public int getResultCode() {
        // 0 unless the event type was 1.
        return mResultCode;
    }

    /**
     * Acquire thread number.
     *
     * @return Thread number
     */
    public int getThreadNumber() {
        return mThreadNumber;
    }

    /**
     * Progress(Number of downloaded byte data).
     *
     * @return Progress
     */
    public long getBytes() {
        // 0 unless the event type was 0, and the same holds for getTotalBytes.
        return mBytes;
    }

    /**
     * Download size(number of byte).
     *
     * @return Size(number of byte) of download data
     */
    public long getTotalBytes() {
        return mTotalBytes;
    }

    /**
     * Constructor.
     *
     * @param uiHttpEventType Http event type, also used as the event ID
     * @param uiResultCode Result code(Valid when the event type is 1)
     * @param uiPageNumber Page number
     * @param iBytes Number of downloaded byte data(Valid when the event type is 0)
     * @param iTotalBytes Download size(number of byte)(Valid when the event type is 0)
     * @param sFilePath   Download file path(Valid when the event type is 1)
     * @param uiThreadNumber Thread number
     */
    public HttpGetEvent(final int uiHttpEventType, int uiResultCode, int uiPageNumber,
            long iBytes, long iTotalBytes, String sFilePath, int uiThreadNumber) {
        // The event type doubles as the event ID of the base class.
        super(uiHttpEventType);

        // Keep http event type
        mHttpEventType = uiHttpEventType;

        // Keep page number
        mPageNumber = uiPageNumber;

        // Keep thread number
        mThreadNumber = uiThreadNumber;

        // Only the fields for the given type are kept. Type 1 keeps the result code and file path,
        // and type 0 keeps the byte counts. Fields of the other group stay 0 or null. Any other
        // type keeps neither group, only the type, page and thread numbers.
        if (uiHttpEventType == 1) {
            // Keep result code
            mResultCode = uiResultCode;
            // Download file path
            mFilePath = sFilePath;
        } else if (uiHttpEventType == 0) {
            // Keep downloaded byte
            mBytes = iBytes;
            // Keep total byte
            mTotalBytes = iTotalBytes;
        }

    }
}
