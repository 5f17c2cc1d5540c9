/*
 * Exposes a rectangular window of a larger row-major luminance byte buffer as a source of its own,
 * and copies bytes out only when the whole matrix or one row is requested. The constructor checks
 * that the window fits, and both getters map window coordinates into the buffer with the offset
 * top * sourceWidth + left.
 */
package barcode;

public final class CroppedLuminanceSource extends LuminanceSource {
    public final int left;
    public final byte[] matrix;
    public final int sourceHeight;
    public final int sourceWidth;
    public final int top;

    public CroppedLuminanceSource(byte[] matrix, int sourceWidth, int sourceHeight, int left, int top, int width, int height) {
        super(width, height);
        // Only the right and bottom edges are compared with the source size, e.g. left 100 and
        // width 540 fit a source 640 wide exactly.
        if (width + left > sourceWidth || height + top > sourceHeight) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }
        this.matrix = matrix;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.left = left;
        this.top = top;
    }

    @Override // barcode.LuminanceSource
    public final byte[] getMatrix() {
        int sourceWidth = this.sourceWidth;
        byte[] matrix = this.matrix;
        int width = this.width;
        int height = this.height;
        // A full-size window hands back the backing array itself, so writes by the caller reach
        // the source data.
        if (width == sourceWidth && height == this.sourceHeight) {
            return matrix;
        }
        int area = width * height;
        byte[] croppedMatrix = new byte[area];
        int inputOffset = (this.top * sourceWidth) + this.left;
        // When the window spans whole source rows its bytes are contiguous, so one copy of width *
        // height bytes is enough; e.g. width 640 and top 10 start at offset 6400.
        if (width == sourceWidth) {
            System.arraycopy(matrix, inputOffset, croppedMatrix, 0, area);
            return croppedMatrix;
        }
        // Otherwise rows are copied one at a time, and the input offset skips a full source row
        // each time.
        for (int row = 0; row < height; row++) {
            System.arraycopy(matrix, inputOffset, croppedMatrix, row * width, width);
            inputOffset += sourceWidth;
        }
        return croppedMatrix;
    }

    @Override // barcode.LuminanceSource
    public final byte[] getRow(int y, byte[] row) {
        if (y >= 0 && y < this.height) {
            int width = this.width;
            // A caller buffer that is at least width long is reused, and only its first width
            // bytes are written.
            if (row == null || row.length < width) {
                row = new byte[width];
            }
            System.arraycopy(this.matrix, ((y + this.top) * this.sourceWidth) + this.left, row, 0, width);
            return row;
        }
        throw new IllegalArgumentException(android.support.v4.media.StringConcat.concat(y, "Requested row is outside the image: "));
    }
}
