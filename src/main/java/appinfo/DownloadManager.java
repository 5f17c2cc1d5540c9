package appinfo;

/**
 * Holds a static instance and a thread field; it has no methods.
 */
public final class DownloadManager {
    public static DownloadManager instance;
    public Thread thread;
}
