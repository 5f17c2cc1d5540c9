package app.print.model;

import java.util.ArrayList;

/**
 * List item with text fields, a text triple, ink set info and a list of models.
 */
public final class DetailItem extends ListItem {
    public String name;
    public String label;
    public String model;
    public ArrayList models;
    public TextTriple layout;
    public InkSetInfo inkSet;

    // Always fails with a NullPointerException.
    public DetailItem() {
        super(null);
        throw null;
    }

    /**
     * Use this constructor; the caller supplies the type, and the remaining fields start null.
     */
    public DetailItem(ItemType type) {
        super(type);
    }
}
