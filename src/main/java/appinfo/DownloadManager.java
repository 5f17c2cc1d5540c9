package appinfo;

/**
 * Holds a static instance, the download thread and its listener; it has no methods.
 */
public final class DownloadManager {
    public static DownloadManager instance;
    public Thread thread;
    /** Listener of the running download; null when there is none. */
    public Object listener;
}
