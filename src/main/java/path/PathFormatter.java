package path;

import app.webarchive.MenuCategoryStore;

/**
 * The folder line of a file list: the folder of the category chosen for the print type (0 images,
 * 1 documents), read anew on each call so that it follows a change of category.
 */
public final class PathFormatter {
    public final MenuCategoryStore store;

    public PathFormatter(int printType) {
        this.store = new MenuCategoryStore(printType);
    }

    public String getDisplayPath() {
        return store.getSelectedPath();
    }
}
