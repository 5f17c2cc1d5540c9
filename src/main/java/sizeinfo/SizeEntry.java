package sizeinfo;

/**
 * One standard paper size: its name, its width and height in its unit (mm, inch, pixel or
 * point) and, for pixel sizes, its resolution.
 */
public final class SizeEntry {
    public String name;
    public String unit;
    public double width;
    public double height;
    public int horizontalDpi;
    public int verticalDpi;
}
