/*
 * Represents a point in image coordinates, compared and hashed by its exact x and y, and supplies
 * Euclidean distance plus an ordering of three points.
 */
package barcode;

public class ResultPoint {
    public final float x;
    public final float y;

    public ResultPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static float distance(ResultPoint first, ResultPoint second) {
        float xDiff = first.x - second.x;
        float yDiff = first.y - second.y;
        return (float) Math.sqrt((yDiff * yDiff) + (xDiff * xDiff));
    }

    /**
     * Puts the point opposite the longest side in the middle slot and orders the other two by the
     * sign of a cross product. E.g. (0,0), (10,0), (0,10): the longest side joins the last two, so
     * (0,0) is the corner; the cross product is 0*0 - 10*10 = -100, so the result is (0,10),
     * (0,0), (10,0).
     */
    public static void orderBestPatterns(ResultPoint[] patterns) {
        ResultPoint pointA;
        ResultPoint pointB;
        ResultPoint pointC;
        ResultPoint lastPoint;
        float zeroOneDistance = distance(patterns[0], patterns[1]);
        float oneTwoDistance = distance(patterns[1], patterns[2]);
        float zeroTwoDistance = distance(patterns[0], patterns[2]);
        // The longest side's opposite vertex is the corner; on ties the earlier branch wins, so
        // three equal distances pick point 0.
        if (oneTwoDistance >= zeroOneDistance && oneTwoDistance >= zeroTwoDistance) {
            pointA = patterns[0];
            pointB = patterns[1];
            pointC = patterns[2];
        } else if (zeroTwoDistance >= oneTwoDistance && zeroTwoDistance >= zeroOneDistance) {
            pointA = patterns[1];
            pointB = patterns[0];
            pointC = patterns[2];
        } else {
            pointA = patterns[2];
            pointB = patterns[0];
            pointC = patterns[1];
        }
        float aX = pointA.x;
        float cXDiff = pointC.x - aX;
        float aY = pointA.y;
        // swap B and C when the cross product is negative
        if (((pointB.y - aY) * cXDiff) - ((pointC.y - aY) * (pointB.x - aX)) < 0.0f) {
            lastPoint = pointB;
            pointB = pointC;
        } else {
            lastPoint = pointC;
        }
        patterns[0] = pointB;
        patterns[1] = pointA;
        patterns[2] = lastPoint;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ResultPoint) {
            ResultPoint other = (ResultPoint) obj;
            if (this.x == other.x && this.y == other.y) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(this.y) + (Float.floatToIntBits(this.x) * 31);
    }

    @Override
    public final String toString() {
        // Formats the point as "(x,y)".
        return androidx.compose.animation.FloatAppender.appendToString(new StringBuilder("(").append(this.x).append(','), this.y, ')');
    }
}
