package app.dialog2.choice;

/**
 * One row of the tray choice list: its text and whether it is the chosen one.
 */
public class ListChoiceItem {
	public String text;
	public boolean checked;
}
