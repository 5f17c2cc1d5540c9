package app.print.model;

import android.graphics.drawable.Drawable;

/**
 * List item with a name, title, icon, ink set info and an option pair.
 */
public final class IconItem extends ListItem {
    public String name;
    public String title;
    public Drawable icon;
    public InkSetInfo inkSet;
    public OptionPair extra;

    /**
     * Caller supplies the type; the remaining fields start null.
     */
    public IconItem(ItemType type) {
        super(type);
    }
}
