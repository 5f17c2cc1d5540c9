package viewmodel;

import androidx.annotation.NonNull;

import app.webarchive.MhtmlArchiver;

/**
 * The entries of a page archive's progress.
 */
public final class ColumnTextKt {
    private ColumnTextKt() {
    }

    public abstract static class Section {
        /** A finished archive stage. */
        public static final class Item extends Section {
            @NonNull
            public final MhtmlArchiver.Stage stage;

            public Item(@NonNull MhtmlArchiver.Stage stage) {
                this.stage = stage;
            }
        }
    }
}
