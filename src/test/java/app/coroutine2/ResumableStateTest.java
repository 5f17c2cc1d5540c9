package app.coroutine2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResumableStateTest {

    @Test
    public void aFreshStateAcceptsItsFirstOffer() {
        assertTrue(new ResumableState<Object>().tryOffer("segment", null));
    }
}
