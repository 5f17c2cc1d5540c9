package app.model;

/**
 * One row of a printer list: its title, its status line and the tag a click hands to the screen.
 */
public class ListItem {
    public String title;
    public String subtitle;
    public Object tag;
}
