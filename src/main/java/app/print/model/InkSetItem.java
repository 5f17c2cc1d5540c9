/*
 * Immutable list entry for one ink set, always tagged ItemType.INK_SET_ITEM; it carries a name,
 * label and icon, an optional InkSetInfo, a list of models and an optional OptionPair.
 */
package app.print.model;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * List item for a single ink set.
 */
public final class InkSetItem extends ListItem {

    public final String name;
    public final InkSetInfo inkSet;
    public final ArrayList models;
    public final Drawable icon;
    public final String label;
    public final OptionPair extra;

    public InkSetItem(@NonNull String str, @Nullable InkSetInfo inkSetInfo, @NonNull ArrayList arrayList, @NonNull Drawable drawable, @NonNull String str2, @Nullable OptionPair optionPair) {
        // The type is fixed here, so callers can't choose it.
        super(ItemType.INK_SET_ITEM);
        this.name = str;
        this.inkSet = inkSetInfo;
        this.models = arrayList;
        this.icon = drawable;
        this.label = str2;
        this.extra = optionPair;
    }
}
