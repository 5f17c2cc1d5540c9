package print.job;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * A document to print: its kind code, file type and extension, and its pages in order. Page
 * numbers are 1-based, as in CNMLPrintableDocument.
 */
public final class PrintJobQueue {
    /** Where the document came from; 101 is a file shared from another app. */
    public int code;
    /** The file type of the document (CNMLFileUtil types). */
    public int count;
    /** The file extension. */
    @Nullable
    public String name;
    /** The path of the last page added. */
    @Nullable
    public String currentPath;

    private final ArrayList<PrintImageInfo> jobs = new ArrayList<>();

    public PrintJobQueue() {
    }

    public PrintJobQueue(int code, int count, @Nullable String name) {
        this.code = code;
        this.count = count;
        this.name = name;
    }

    /** Appends a page for the file at path. Returns 0, or -1 for a null or empty path. */
    public synchronized int addJob(@Nullable String path) {
        if (path == null || path.isEmpty()) {
            return -1;
        }
        jobs.add(new PrintImageInfo(path, jobs.size() + 1));
        currentPath = path;
        return 0;
    }

    /** The page at 1-based index, or null outside 1 to getJobCount(). */
    @Nullable
    public synchronized PrintImageInfo getJob(int index) {
        return index > 0 && index <= jobs.size() ? jobs.get(index - 1) : null;
    }

    public synchronized int getJobCount() {
        return jobs.size();
    }

    /** Puts a page for path in place of page index. Returns 0, or -1 for a bad index or path. */
    public synchronized int replaceJob(int index, @Nullable String path) {
        if (index <= 0 || index > jobs.size() || path == null || path.isEmpty()) {
            return -1;
        }
        jobs.set(index - 1, new PrintImageInfo(path, index));
        return 0;
    }

    /** Removes page index. Returns 0, or -1 outside 1 to getJobCount(). */
    public synchronized int removeJob(int index) {
        if (index <= 0 || index > jobs.size()) {
            return -1;
        }
        jobs.remove(index - 1);
        return 0;
    }
}
