package app.print.model;

import androidx.annotation.NonNull;

/**
 * Abstract list item with a type property
 */
public abstract class ListItem {
    /**
     * Set once at construction, so an item's type never changes.
     */
    public final ItemType type;

    public ListItem(@NonNull ItemType type) {
        this.type = type;
    }
}
