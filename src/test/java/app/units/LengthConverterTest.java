package app.units;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LengthConverterTest {

    @Test
    public void pixelsUseTheDpiOfTheirOwnDirectionAndANonPositiveDpiGivesZero() {
        LengthConverter length = new LengthConverter();
        length.unit = "pixel";
        length.xValue = 1200;
        length.yValue = 1200;
        length.xDpi = 600;
        length.yDpi = 300;

        assertEquals(2.0, length.getXInches(), 1e-9);
        assertEquals(4.0, length.getYInches(), 1e-9);

        length.yDpi = 0;
        assertEquals(0.0, length.getYInches(), 0.0);

        length.unit = "cm";
        assertEquals(0.0, length.getXInches(), 0.0);
    }
}
