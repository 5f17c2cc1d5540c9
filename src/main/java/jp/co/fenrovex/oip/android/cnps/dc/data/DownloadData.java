package jp.co.fenrovex.oip.android.cnps.dc.data;

/**
 * Management of Download data information.
 */
public class DownloadData {

    /** URL */
    private String mUrl;

    /** Saved file */
    private String mFilePath;

    /** Download status */
    private int mDownloadStatus;

    /** Execute download complete event */
    private boolean mIsNotified = false;

    /**
     * Default constructor.
     */
    public DownloadData() {
        // Status initialized
        Initialize();
    }

    /**
     * Data initialization.
     */
    public void Initialize() {
        // Strings start empty rather than null, so getUrl and getFilePath return a non-null value
        // until a setter stores null.
        mUrl = "";
        mFilePath = "";
        // Status 0 is the same value setDefaultSetting restores.
        mDownloadStatus = 0;
        // Clearing the flag makes a reused instance report the completion event as not yet
        // executed.
        mIsNotified = false;
    }

    /**
     * Get the download status.
     * @return Download status
     */
    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    /**
     * Get the saved file path.
     *
     * @return Saved file path
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Get the download complete event execution status.<br>
     * true  : executed<br>
     * false : not yet executed<br>
     *
     * @return Download complete event execution status
     */
    public boolean getNotificationStatus() {
        return mIsNotified;
    }

    /**
     * Get the download target URL.
     *
     * @return Download target URL
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Set a default.
     */
    public void setDefaultSetting() {
        // Initialized
        mDownloadStatus = 0;
    }

    /**
     * Set the download status.
     *
     * @param status Download status
     */
    public void setDownloadStatus(int status) {
        // Any int is stored as given, with no range check.
        mDownloadStatus = status;
    }

    /**
     * Set the saved file path.
     *
     * @param path Saved file path
     */
    public void setFilePath(String path) {
        mFilePath = path;
    }

    /**
     * Set the download complete event execution status.
     *
     * @param status Download complete event execution status
     */
    public void setNotificationStatus(boolean status) {
        mIsNotified = status;
    }

    /**
     * Set the download target URL.
     *
     * @param url Download target URL
     */
    public void setUrl(String url) {
        mUrl = url;
    }
}
