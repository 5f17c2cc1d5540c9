package app.print.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Name and title with a list of ink sets.
 */
public final class InkSetInfo {

    public final String name;
    public final ArrayList inkSets;
    public final String title;

    /**
     * Argument order is name, title, then list; the list is stored by reference, not copied.
     */
    public InkSetInfo(@NonNull String str, @NonNull String str2, @NonNull ArrayList arrayList) {
        this.name = str;
        this.inkSets = arrayList;
        this.title = str2;
    }
}
