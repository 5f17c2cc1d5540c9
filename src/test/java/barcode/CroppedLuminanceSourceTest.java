package barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CroppedLuminanceSourceTest {

    private static final byte[] IMAGE = {
            0, 1, 2, 3,
            4, 5, 6, 7,
            8, 9, 10, 11,
    };

    @Test
    public void aCropCopiesOnlyItsRectangleRowByRow() {
        CroppedLuminanceSource source = new CroppedLuminanceSource(IMAGE, 4, 3, 1, 1, 2, 2);

        assertArrayEquals(new byte[]{5, 6, 9, 10}, source.getMatrix());
        assertArrayEquals(new byte[]{9, 10}, source.getRow(1, null));
    }

    @Test
    public void aCropPastTheImageEdgeOrARowOutsideItIsRefused() {
        assertThrows(IllegalArgumentException.class,
                () -> new CroppedLuminanceSource(IMAGE, 4, 3, 3, 0, 2, 2));
        CroppedLuminanceSource source = new CroppedLuminanceSource(IMAGE, 4, 3, 0, 0, 4, 3);
        assertThrows(IllegalArgumentException.class, () -> source.getRow(3, null));
    }
}
