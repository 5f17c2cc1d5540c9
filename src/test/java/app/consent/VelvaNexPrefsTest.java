package app.consent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VelvaNexPrefsTest {

    @Test
    public void clearGuidedStateForgetsOnlyThatPrintersGuideFlags() {
        VelvaNexPrefs prefs = new VelvaNexPrefs(RuntimeEnvironment.getApplication());
        for (String printer : new String[]{"A1", "B2"}) {
            prefs.putBoolean(true, "velvanex_running_state" + printer);
            prefs.setWebGsGuided(printer, true);
            prefs.setWebManualGuided(printer, true);
        }

        prefs.clearGuidedState("A1");

        SharedPreferences stored = prefs.preferences;
        assertFalse(stored.contains("velvanex_running_stateA1"));
        assertFalse(stored.contains("webgs_guidedA1"));
        assertFalse(stored.contains("web_manual_guidedA1"));
        assertTrue(stored.getBoolean("velvanex_running_stateB2", false));
        assertTrue(stored.getBoolean("webgs_guidedB2", false));
        assertTrue(stored.getBoolean("web_manual_guidedB2", false));
    }
}
