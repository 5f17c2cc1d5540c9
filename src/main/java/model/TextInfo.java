/*
 * Mutable name, label and value triple; name starts null, while label and value start empty.
 */
package model;

public final class TextInfo {
  public String name = null;
  public String label = "";
  public String value = "";
}
