package storage;

/**
 * The folder a scan saves its pages to.
 */
public final class SaveDirectory {
    public final String path;

    public SaveDirectory(String path) {
        this.path = path;
    }
}
