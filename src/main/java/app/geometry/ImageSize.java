package app.geometry;

/**
 * A width and height in pixels, as the croppers score them.
 */
public final class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
