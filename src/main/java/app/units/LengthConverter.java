package app.units;

/**
 * Holds x and y length values with their unit and converts them to inches.
 *
 * <p>Supported units are "mm", "inch", "pixel" (using the dots per inch of
 * the matching direction) and "point". Any other unit converts to 0.</p>
 */
public final class LengthConverter {
    /**
     * A text label.
     */
    public String label = null;

    /**
     * The x value of the length.
     */
    public double xValue = 0;

    /**
     * The y value of the length.
     */
    public double yValue = 0;

    /**
     * The unit associated with the x & y value.
     */
    public String unit = "point";

    /**
     * Dots per inch set along the x direction.
     */
    public int xDpi = 600;

    /**
     * Dots per inch set along the y direction.
     */
    public int yDpi = 600;

    /**
    Return the yValue in inches.
    @return the yValue in inches using the units provided.
    */

    public final double getYInches() {
        // A null or unknown unit gives 0. For example, 25.4 mm, 72 points and 1200 pixels at 600
        // dpi are each 1 inch.
        double yInches = 0;
        if(unit != null) {
            switch (unit) {
                case "inch":
                    yInches = yValue;
                    break;
                case "mm":
                    yInches = yValue / 25.4;
                    break;
                case "point":
                    yInches = yValue / 72;
                    break;
                case "pixel":
                    // A dpi of zero or less would give an infinite or negative length, so the
                    // result stays 0.
                    if (yDpi > 0) {
                        yInches = yValue / yDpi;
                    }
                    break;
            }
        }
        return yInches;
    }

    /**
     Return the xValue in inches.
     @return the xValue in inches using the units provided.
     */

    public final double getXInches() {
        // Follows the same rules as getYInches, using xValue and xDpi. For example, 50.8 mm gives
        // 2 inches.
        double xInches = 0;
        if(unit != null) {
            switch (unit) {
                case "inch":
                    xInches = xValue;
                    break;
                case "mm":
                    xInches = xValue / 25.4;
                    break;
                case "point":
                    xInches = xValue / 72;
                    break;
                case "pixel":
                    // A dpi of zero or less leaves the result at 0.
                    if (xDpi > 0) {
                        xInches = xValue / xDpi;
                    }
                    break;
            }
        }
        return xInches;
    }

}
