package app.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlanStoreTest {

    @Test
    public void saveRegistrationReplacesOnlyTheEntryOfTheSamePdr() {
        PlanStore store = new PlanStore(new MonitoringNotificationPreferences(RuntimeEnvironment.getApplication()));

        store.saveRegistration("pdr1", "hash1");
        store.saveRegistration("pdr2", "hash2");
        store.saveRegistration("pdr1", "hash3");

        assertEquals("hash3", store.getClientId("pdr1"));
        assertEquals("hash2", store.getClientId("pdr2"));
        assertEquals(null, store.getClientId("pdr3"));
    }
}
