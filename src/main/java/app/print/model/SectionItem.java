package app.print.model;

import java.util.ArrayList;

/**
 * Section item with a title and a collection of section sub-items.
 */
public final class SectionItem extends ListItem {
    public String title;
    public ArrayList items;

    // Always fails with a NullPointerException.
    public SectionItem() {
        super(null);
        throw null;
    }

    /**
     * Caller supplies the type; title and items start null until assigned.
     */
    public SectionItem(ItemType type) {
        super(type);
    }
}
