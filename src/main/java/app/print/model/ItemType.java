package app.print.model;

/**
 * Kind of a ListItem, fixed when the item is made.
 */
public enum ItemType {
    INK_SETS,
    INK_SET_ITEM
}
