package app.print.model;

import android.graphics.drawable.Drawable;

/**
 * List item with text fields, an icon, ink set info and printer settings.
 */
public final class PageMetaItem extends ListItem {
    public String name;
    public Drawable icon;
    public String title;
    public String subtitle;
    public InkSetInfo inkSet;
    public PrinterState settings;

    /**
     * Caller supplies the type; settings and all other fields start null.
     */
    public PageMetaItem(ItemType type) {
        super(type);
    }
}
