package alviren;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StateChecksTest {

    private static ProbeResult.Failed failed(CpcResult cpc, GenuineIneligibleResult genuine) {
        return new ProbeResult.Failed(new ProbeState.Ineligible(cpc, genuine));
    }

    @Test
    public void eitherCheckNotConnectedCountsAsNotConnected() {
        assertTrue(StateChecksKt.isNotConnected(failed(CpcResult.NotConnected, GenuineIneligibleResult.Unsupported)));
        assertTrue(StateChecksKt.isNotConnected(failed(CpcResult.CpcRegistered, GenuineIneligibleResult.NotConnected)));
        assertFalse(StateChecksKt.isNotConnected(failed(CpcResult.CpcRegistered, GenuineIneligibleResult.Confirming)));
    }

    @Test
    public void registeredChecksNeedBothResultsToMatch() {
        ProbeResult.Failed notGenuine = failed(CpcResult.CpcRegistered, GenuineIneligibleResult.NotGenuineConsumables);
        assertTrue(StateChecksKt.isCpcRegisteredNotGenuine(notGenuine));
        assertFalse(StateChecksKt.isCpcRegisteredConfirming(notGenuine));

        ProbeResult.Failed unregistered = failed(CpcResult.NotCpcRegistered, GenuineIneligibleResult.NotGenuineConsumables);
        assertFalse(StateChecksKt.isCpcRegisteredNotGenuine(unregistered));
        assertTrue(StateChecksKt.isNotCpcRegistered(unregistered));
    }
}
