package selectlist;

/**
 * One row of a single-choice list: its text and whether it is the checked row.
 */
public final class SelectableItem {
    public final String text;
    public boolean checked;

    public SelectableItem(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }
}
