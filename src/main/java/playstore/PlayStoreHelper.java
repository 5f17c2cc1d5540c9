package playstore;

/** The store page opener; the top screen logs its showGooglePlay step under this class. */
public final class PlayStoreHelper {
    public PlayStoreHelper() {
    }
}
