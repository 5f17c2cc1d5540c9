package listitem;

/**
 * One row of a single-choice list with a name and a detail line.
 */
public class ListItem2 {
	public String name;
	public String detail;
	public boolean selected;
	public boolean pdf;
}
