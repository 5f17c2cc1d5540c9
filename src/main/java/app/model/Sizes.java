/*
 * Holds a replaceable reference to a fixed width-and-height pair.
 */
package app.model;

public final class Sizes {
    /**
     * Starts as null until a pair is assigned.
     */
    public Size2 size;

    public final static class Size2 {
        public final int width;
        public final int height;

        public Size2(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
