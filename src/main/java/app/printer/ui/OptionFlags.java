/*
 * Plain holder of four boolean option flags, all false until set.
 */
package app.printer.ui;

public final class OptionFlags
{
  public boolean autoScan;
  public boolean showHidden;
  public boolean showThumbnails;
  public boolean sortByDate;
}
