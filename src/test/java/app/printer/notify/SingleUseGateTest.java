package app.printer.notify;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SingleUseGateTest {

    @Test
    public void onlyTheFirstCallerEntersUntilTheGateIsReleased() {
        assertTrue(SingleUseGate.tryEnter());
        assertFalse(SingleUseGate.tryEnter());
        assertTrue(SingleUseGate.isBusy());

        SingleUseGate.release();

        assertFalse(SingleUseGate.isBusy());
        assertTrue(SingleUseGate.tryEnter());
        SingleUseGate.release();
    }
}
