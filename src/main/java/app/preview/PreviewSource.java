package app.preview;

import java.util.List;

import app.print.PrintRenderManager;

/**
 * A document being turned into preview pages (CloudRenderer converts on the server), driven by
 * PrintRenderManager. Pages are numbered from 1.
 */
public interface PreviewSource {
    void start();

    void pause();

    boolean resume();

    void cancel();

    void reset();

    void setListener(PrintRenderManager listener);

    boolean isRunning();

    boolean isAuthorized();

    int getPendingCount();

    boolean canDownloadPage(int page);

    boolean canConvertPage(int page);

    void discardPage(int page);

    boolean hasDownloadedPages();

    List<String> getPagePaths();

    /** Paused after it had begun, so resume can go on from where it stopped. */
    boolean isSuspended();

    /** Every page is made. */
    boolean isCompleted();
}
