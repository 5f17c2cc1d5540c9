package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NccSetupExecutorTest {

    @Test
    public void commandVersionPicksTheModeAndVersionsBelow256AreRefused() {
        assertEquals(1, new NccSetupExecutor(272).mode);
        assertEquals(0, new NccSetupExecutor(271).mode);
        try {
            new NccSetupExecutor(255);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void directSetupBefore272IsRefusedWithoutTalkingToThePrinter() {
        try {
            new NccSetupExecutor(256).executeDirectSetup(false);
            fail();
        } catch (SetupException e) {
            assertEquals(-4, e.errorCode);
        }
    }
}
