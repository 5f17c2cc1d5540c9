package app;

import androidx.annotation.NonNull;

/**
 * The app's feature switches, one instance for the whole app; the provide-address screen asks
 * for it before it sets up its NFC entry.
 */
public final class AppFeatures {

    @NonNull
    private static final AppFeatures INSTANCE = new AppFeatures();

    private AppFeatures() {
    }

    @NonNull
    public static AppFeatures getInstance() {
        return INSTANCE;
    }
}
