package app.dialog2.choice;

/**
 * One row of a single-choice list: its text and whether it is the chosen one.
 */
public class ChoiceEntry {
	public String text;
	public boolean checked;
}
