package app.preview;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a preview source, numbered from 1, each with its state (0 not yet made, 1 made,
 * 2 failed, 3 set aside) and the path of its file, if any.
 */
public final class PageStore {

    public static final class PageEntry {
        public int state;
        public String path;
    }

    public final List<PageEntry> pages = new ArrayList<>();

    public PageStore(int count) {
        for (int i = 0; i < count; i++) {
            pages.add(new PageEntry());
        }
    }

    /** The page as the screen numbers it: pages keep their order, so the number is kept. */
    public synchronized int resolvePage(int page) {
        return page;
    }

    /** False for a page out of range. */
    public synchronized boolean canProcess(int page, int state, boolean byRender) {
        PageEntry entry = entry(page);
        return entry != null && entry.state == state;
    }

    /** Sets a page's state and path; a page out of range is ignored. */
    public synchronized void setPageState(int page, int state, String path, boolean byRender) {
        PageEntry entry = entry(page);
        if (entry != null) {
            entry.state = state;
            entry.path = path;
        }
    }

    public synchronized int countByState(int state) {
        int count = 0;
        for (PageEntry entry : pages) {
            if (entry.state == state) {
                count++;
            }
        }
        return count;
    }

    /**
     * With shownOnly, the files of the pages not set aside; otherwise one path per page in page
     * order, null for a page without a file.
     */
    public synchronized List<String> getPaths(boolean shownOnly) {
        ArrayList<String> paths = new ArrayList<>();
        for (PageEntry entry : pages) {
            if (!shownOnly) {
                paths.add(entry.path);
            } else if (entry.state != 3 && entry.path != null) {
                paths.add(entry.path);
            }
        }
        return paths;
    }

    private PageEntry entry(int page) {
        return page >= 1 && page <= pages.size() ? pages.get(page - 1) : null;
    }
}
