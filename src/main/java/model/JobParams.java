/*
 * Mutable job description holding a kind, title, width and height, plus two ratios that start at
 * -1.
 */
package model;

public final class JobParams {
  public int kind = 0;
  public String title = null;
  public int width = 0;
  public int height = 0;
  public double ratioX = -1;
  public double ratioY = -1;
}
