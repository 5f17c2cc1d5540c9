package app.print.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Item containing title and a list of ink set items.
 */
public final class InkSetsItem extends ListItem {

    public final ArrayList items;
    public final String title;

    /**
     * Type is fixed to INK_SETS; the title comes first, and the list is kept as given.
     */
    public InkSetsItem(@NonNull String str, @NonNull ArrayList arrayList) {
        super(ItemType.INK_SETS);
        this.items = arrayList;
        this.title = str;
    }
}
