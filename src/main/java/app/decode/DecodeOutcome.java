package app.decode;

import O1.o_2;

/**
 * Encapsulates the result of detecting a barcode in an image.
 */
public final class DecodeOutcome {
    // The detected bit matrix.
    public final V1.b_2 matrix;
    // Points associated with the bit matrix detected in the input image.
    public final o_2[] points;
    public final boolean mirrored;
    public final int width;
    public final int height;

    /**
     * Stores the given references as they are, so later changes to the points array show here.
     */
    public DecodeOutcome(V1.b_2 matrix, o_2[] points, boolean mirrored, int width, int height) {
        this.matrix = matrix;
        this.points = points;
        this.mirrored = mirrored;
        this.width = width;
        this.height = height;
    }
}
