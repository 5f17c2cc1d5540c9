package app.print.model;

import android.graphics.drawable.Drawable;

/**
 * List item with text fields, a text triple, ink set info and an icon.
 */
public final class PageItem extends ListItem {
    public String title;
    public String subtitle;
    public TextTriple layout;
    public InkSetInfo inkSets;
    public String name;
    public Drawable icon;

    /**
     * Type comes from the caller; every other field starts unset.
     */
    public PageItem(ItemType type) {
        super(type);
    }
}
